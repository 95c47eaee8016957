/*
 * XiaoMiSDKPlugin shows it before its login and passes in the preferences where consent is
 * recorded.
 */
package com.lorvetor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lorvetor.sdk.api.XwSDK;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

/**
 * The user agreement shown before the first login. Agreeing stores the result and goes on to the
 * channel login; disagreeing only closes the dialog.
 */
public class GuidDialog extends AlertDialog {

    public GuidDialog(final Activity activity, final XiaoMiSDKPlugin plugin, final SharedPreferences preferences) {
        super(activity);
        setTitle("用户协议与隐私政策");
        // The agreement and privacy addresses come from XiaoMiSDKPlugin's static getters and
        // appear as plain text in the message.
        setMessage("请阅读并同意\n《用户协议》" + XiaoMiSDKPlugin.getUserUrl() + "\n《隐私政策》" + XiaoMiSDKPlugin.getPrivateUrl());
        // Back and outside taps cannot close it; only the buttons can.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // apply writes to disk in the background, but the flag is in memory at once, so a
                // check straight after this sees it.
                preferences.edit().putBoolean("userAgreementResult", true).apply();
                XwSDK.agreePrivacy();
                // The channel library's permission request and consent notice both run before
                // doSDKLogin starts the login.
                MiCommplatform.getInstance().requestPermission(activity);
                MiCommplatform.getInstance().onUserAgreed(activity);
                plugin.doSDKLogin(activity);
            }
        });
        // With a null listener the button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "不同意", (DialogInterface.OnClickListener) null);
    }
}
