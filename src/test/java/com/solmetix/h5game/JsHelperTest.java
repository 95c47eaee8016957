/*
 * Drives the page's JavaScript bridge (JsHelper, taken from the activity's WebView) and the XwSDK
 * entry points, then checks the outcome in one of three places. Those places are the javascript:
 * URL last loaded into the WebView, the fields MiCommplatform recorded, or the listener calls
 * Calls collected. Each test builds a fresh SdkServer and activity and stops the server
 * afterwards. Tests that log in store the agreement preference first, since without it login shows
 * the agreement dialog instead. MiMoNewSdk.initCount is static and carries over between tests, so
 * it is read as a baseline, never as an absolute number.
 */
package com.solmetix.h5game;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lorvetor.sdk.api.OnLoginListener;
import com.lorvetor.sdk.api.OnLogoutListener;
import com.lorvetor.sdk.api.OnPayListener;
import com.lorvetor.sdk.api.OnRewardVideoAdListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.XwSDK;
import com.lorvetor.sdk.plugin.GuidDialog;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import sdkserver.SdkServer;

/**
 * The page's calls into the SDK, with the SDK server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class JsHelperTest {
    /**
     * Role JSON shared by the role, exit and pay tests; the digit 7 occurs only in role_level, so
     * replacing "7" with "8" changes just the level.
     */
    private static final String ROLE = "{\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"7\",\"server_id\":\"s1\",\"server_name\":\"One\"}";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Calls mCalls = new Calls();
    /**
     * Set to null by serverDown so tearDown does not stop the same server twice.
     */
    private SdkServer mServer;
    private H5GameActivity mActivity;
    private JsHelper mJsHelper;

    @Before
    public void setUp() throws Exception {
        // SdkServer binds the fixed port 8765, so a test that left its server running would make
        // the next test's server fail to bind; tearDown prevents that.
        mServer = new SdkServer();
        // Granted before the activity is built, so the permissions are already held when it
        // starts.
        shadowOf(mApp).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        mActivity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        // The tests call the registered bridge object directly, as the page's script would.
        mJsHelper = (JsHelper) shadowOf(H5GameActivityTest.webView(mActivity)).getJavascriptInterface("JsHelper");
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private void serverDown() {
        mServer.stop();
        mServer = null;
    }

    private String lastUrl() {
        // Robolectric's WebView shadow keeps only the most recent loadUrl argument, so a later
        // load hides an earlier callback.
        return shadowOf(H5GameActivityTest.webView(mActivity)).getLastLoadedUrl();
    }

    /**
     * Waits for the page to be called back, and gives the JSON text it was handed.
     */
    private JSONObject pageCall(String function) throws Exception {
        // For example, the URL javascript:onLoginSuccess("{\"userid\":\"1000001\"}") has prefix
        // javascript:onLoginSuccess( and loses its final parenthesis, leaving the quoted literal
        // as the argument.
        String prefix = "javascript:" + function + "(";
        Calls.idleUntil(() -> lastUrl().startsWith(prefix));
        String argument = lastUrl().substring(prefix.length(), lastUrl().length() - 1);
        // The argument must be a quoted string: nextValue unquotes it to JSON text, which is then
        // parsed again. A bare object would come back as a JSONObject and fail the cast.
        return new JSONObject((String) new JSONTokener(argument).nextValue());
    }

    private SharedPreferences agreement() {
        // The file name and the key are both userAgreementResult; a stored true means the player
        // agreed, and an absent key means they were never asked or declined.
        return mApp.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
    }

    private static MiCommplatform mi() {
        // Tests set loginCode, account and payCode on this singleton to choose the SDK's answers,
        // and read lastBuyInfo and lastRoleData to see what was sent.
        return MiCommplatform.getInstance();
    }

    @Test
    public void loginFromPageGivesVerifiedUser() throws Exception {
        // commit writes synchronously, so login already sees the agreement and shows no dialog.
        agreement().edit().putBoolean("userAgreementResult", true).commit();
        mJsHelper.login();
        JSONObject user = pageCall("onLoginSuccess");
        // 1000001 is the uid of MiCommplatform's default account; the token must look like a
        // 36-character UUID, as /verify makes.
        assertEquals("1000001", user.getString("userid"));
        assertTrue(user.getString("token").matches("[0-9a-f-]{36}"));
    }

    @Test
    public void agreementIsAskedUntilAgreed() throws Exception {
        mJsHelper.login();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof GuidDialog && dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // Both agreement links must point at the local server's port.
        assertTrue(message, message.contains("http://127.0.0.1:8765/user.html") && message.contains("http://127.0.0.1:8765/private.html"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The lambda needs an effectively final variable, and dialog is reassigned below.
        AlertDialog disagreed = dialog;
        Calls.idleUntil(() -> !disagreed.isShowing());
        assertFalse(agreement().contains("userAgreementResult"));
        // Declining stores nothing and does not call back into the page, which still shows the
        // game URL.
        assertEquals(H5GameActivityTest.GAME_URL, lastUrl());

        mJsHelper.login();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1000001", pageCall("onLoginSuccess").getString("userid"));
        assertTrue(agreement().getBoolean("userAgreementResult", false));

        mJsHelper.login();
        // The same dialog is still the latest one, so a stored agreement means no new dialog is
        // created.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginFailuresReachOnLoginFailed() {
        agreement().edit().putBoolean("userAgreementResult", true).commit();
        OnLoginListener listener = mCalls.listener(OnLoginListener.class);
        // With a non-zero code miLogin hands over no account; this yields the cancel message
        // without asking the server, and the final list check shows it came first.
        mi().loginCode = -12;
        XwSDK.login(mActivity, listener);
        mi().loginCode = 0;
        // A uid with an empty session passes the SDK but is rejected by /verify, whose msg reaches
        // the listener unchanged.
        mi().account = new MiAccountInfo(7L, "");
        XwSDK.login(mActivity, listener);
        mCalls.await("onLoginFailed[uid and session are required]");
        mi().account = new MiAccountInfo(7L, "session-7");
        // With the server down the verify request itself fails, which gives the generic
        // login-failed message instead of a server msg.
        serverDown();
        XwSDK.login(mActivity, listener);
        mCalls.await("onLoginFailed[登录失败.]");
        assertEquals(List.of("onLoginFailed[取消登录.]", "onLoginFailed[uid and session are required]", "onLoginFailed[登录失败.]"), mCalls.list);
        // Failures go only to the given listener; nothing is loaded into the WebView.
        assertEquals(H5GameActivityTest.GAME_URL, lastUrl());
    }

    @Test
    public void logoutReachesOnLogout() {
        XwSDK.logout(mActivity, mCalls.listener(OnLogoutListener.class));
        // Logout answers on the calling thread, so no waiting is needed before checking the list.
        assertEquals(List.of("onLogout[Bundle[{}]]"), mCalls.list);
    }

    @Test
    public void payFromPageReachesOnPaySuccess() throws Exception {
        mJsHelper.onEnterGame(ROLE);
        mi().payCode = 0;
        mJsHelper.pay("{\"price\":600,\"order_id\":\"o-1\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"7\",\"server_id\":\"s1\",\"server_name\":\"One\"}");
        // Code 0 from miUniPay counts as paid, and the page gets back the order id it sent.
        assertEquals("o-1", pageCall("onPaySuccess").getString("orderid"));
        MiBuyInfo buyInfo = mi().lastBuyInfo;
        // /order returns the order as CpOrderId sdk-<uuid>, CpUserInfo set to the page's order_id
        // and Amount set to the price; these reach MiBuyInfo unchanged.
        assertTrue(buyInfo.cpOrderId.startsWith("sdk-"));
        assertEquals("o-1", buyInfo.cpUserInfo);
        assertEquals(600, buyInfo.amount);
        assertEquals("r1", buyInfo.extraInfo.getString("roleId"));
        assertEquals("7", buyInfo.extraInfo.getString("lv"));
    }

    @Test
    public void payFailuresReachOnPayListener() {
        OnPayListener listener = mCalls.listener(OnPayListener.class);
        // The default payCode -18003 is reported as a failed payment.
        XwSDK.pay(mActivity, payInfo(600, "o-2"), listener);
        mCalls.await("onPayFailed[支付失败.]");
        mi().payCode = -18004;
        XwSDK.pay(mActivity, payInfo(600, "o-3"), listener);
        // -18004 is reported as a cancel, with no arguments.
        mCalls.await("onPayCancel");
        XwSDK.pay(mActivity, payInfo(0, "o-4"), listener);
        // A zero price is refused by /order, so miUniPay is never reached for o-4.
        mCalls.await("onPayFailed[order_id and price are required]");
        // lastBuyInfo still holds o-3, which proves the refused order never reached the pay SDK.
        assertEquals("o-3", mi().lastBuyInfo.cpUserInfo);

        PayInfo last = XwSDK.getPayInfo();
        mJsHelper.pay("{\"price\":");
        // Malformed pay JSON is dropped before any new PayInfo is stored.
        assertSame(last, XwSDK.getPayInfo());
    }

    private static PayInfo payInfo(int price, String orderId) {
        PayInfo payInfo = new PayInfo();
        payInfo.setPrice(price);
        payInfo.setOrderId(orderId);
        return payInfo;
    }

    @Test
    public void exitFromPageFinishesTheGame() {
        mJsHelper.exit("{\"role_id\":");
        // Truncated role JSON must not finish the activity.
        assertFalse(mActivity.isFinishing());
        mJsHelper.exit(ROLE);
        // miAppExit answers 10001 here, which the code takes as the player confirming exit.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void rolesFromPageReachXiaomi() {
        mJsHelper.onEnterGame("{\"role_id\":");
        assertNull(mi().lastRoleData);
        mJsHelper.onEnterGame(ROLE);
        RoleData role = mi().lastRoleData;
        assertEquals(List.of("r1", "Ann", "7", "s1", "One", "s1", "One"),
                List.of(role.roleId, role.roleName, role.level, role.serverId, role.serverName, role.zoneId, role.zoneName));
        assertSame(mActivity, mi().lastRoleActivity);
        mJsHelper.onRoleInfoChange(ROLE.replace("Ann", "Bob").replace("7", "8"));
        role = mi().lastRoleData;
        assertEquals(List.of("Bob", "8"), List.of(role.roleName, role.level));
    }

    @Test
    public void rewardAdIsLoadedAndPlayed() {
        // Baseline, since the static count includes inits from earlier tests.
        int inits = MiMoNewSdk.initCount;
        // Each ad listener call carries null arguments; the order is load, shown, complete,
        // reward, closed.
        List<String> played = List.of("onAdLoadSuccess[null]", "onAdShown[null]", "onAdComplete[null]", "onAdReward[null]", "onAdClosed[null]");
        XwSDK.showRewardVideoAd(mActivity, 1, mCalls.listener(OnRewardVideoAdListener.class));
        mCalls.await("onAdClosed[null]");
        assertEquals(played, mCalls.list);
        // Listeners from every call write to the same list, so it is cleared between shows.
        mCalls.list.clear();
        XwSDK.showRewardVideoAd(mActivity, 2, mCalls.listener(OnRewardVideoAdListener.class));
        mCalls.await("onAdClosed[null]");
        assertEquals(played, mCalls.list);
        // Across two shows the count rises by exactly one, so the second show reuses the first
        // init.
        assertEquals(inits + 1, MiMoNewSdk.initCount);
    }

    @Test
    public void rewardAdFailuresReachOnAdLoadFailed() {
        OnRewardVideoAdListener listener = mCalls.listener(OnRewardVideoAdListener.class);
        XwSDK.showRewardVideoAd(mActivity, 9, listener);
        // /ad maps only positions 1 and 2, so position 9 fails with -1 and the unmatched-position
        // message.
        mCalls.await("onAdLoadFailed[-1, 未匹配到广告位ID, null]");
        serverDown();
        // started again with the server down, so the ad info can't be had
        XwSDK.onApplicationCreate(mApp);
        XwSDK.showRewardVideoAd(mActivity, 1, listener);
        // Position 1 succeeded before; now it fails with the ad-info-fetch message.
        mCalls.await("onAdLoadFailed[-1, 广告信息获取失败, null]");
    }
}
