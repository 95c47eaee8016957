/* Stand-in for the Xiaomi game center SDK (sign-in and billing service): not the real SDK. */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Answers at once on the caller's thread. Login succeeds with the account, pay answers unpaid
 * (-18003) and exit answers the player's confirm (10001), unless a test sets another code.
 */
public class MiCommplatform {
    private static MiCommplatform sInstance;

    public final MiAppInfo appInfo;
    public int loginCode = 0;
    public MiAccountInfo account = new MiAccountInfo(1000001L, UUID.randomUUID().toString());
    public int payCode = -18003;
    public MiBuyInfo lastBuyInfo;
    public RoleData lastRoleData;
    public Activity lastRoleActivity;

    private MiCommplatform(MiAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        sInstance = new MiCommplatform(appInfo);
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void requestPermission(Activity activity) {
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, loginCode == 0 ? account : null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        lastRoleActivity = activity;
        lastRoleData = roleData;
    }
}
