/*
 * Base for a channel plugin. The constructor reads the SDK config once from an asset JSON, which
 * the getters and debug then serve. request posts a JSON body to the configured server, and
 * tokenVerify builds on it. The lifecycle forwards keep a list of host activities, so
 * getCurrentActivity gives the latest one. The notify methods turn results into bundles for the
 * listeners XwSDK holds, so XwSDK must have stored the matching listener before a notify method
 * runs.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.api.XwSDK;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The contract a channel plugin fulfils for XwSDK. It reads the SDK config from the app's assets,
 * talks to the SDK server, keeps the host activities and hands results to XwSDK's listeners.
 */
public abstract class AbsSDKPlugin {
    /**
     * {"debug": "1" or "0", "server": the SDK server's address, "params": the channel params}
     */
    private static final String CONFIG_FILE = "lorvetor_sdk.json";

    /**
     * Stays an empty object when the asset is missing or unparsable, so every lookup falls back:
     * "debug" to "0", the others to an empty string. With no "server", request builds its URL from
     * "/order" alone; that throws and yields null.
     */
    private JSONObject mConfig = new JSONObject();
    private UserInfo mCurrentUser;
    /**
     * The host activities still open, the one last created or resumed at the end.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    public AbsSDKPlugin(Context context) {
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            mConfig = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Log.e is called directly because debug would stay silent here, as the empty config's
            // flag defaults to "0".
            Log.e("xwsdk", "no SDK config: " + e);
        }
    }

    /**
     * The channel params as JSON text.
     */
    public String getSDKParams() {
        return mConfig.optString("params");
    }

    public String getIsDebug() {
        return mConfig.optString("debug", "0");
    }

    public void debug(String msg) {
        // A JSON number 1 also passes, since optString turns it into "1"; "true" does not.
        if ("1".equals(getIsDebug())) {
            Log.d("xwsdk", msg);
        }
    }

    public String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Posts the params as JSON to the SDK server and returns its JSON answer, or null when the
     * server can't be reached. Must not run on the UI thread.
     */
    public JSONObject request(String path, Map<String, ?> params) {
        try {
            // The path is appended to the server text as is: a server of S and the path "/order"
            // give S/order.
            HttpURLConnection connection = (HttpURLConnection) new URL(mConfig.optString("server") + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // With output enabled, HttpURLConnection sends the body as a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an error status such as 404 or 500, so such replies end in
            // the catch and return null, as a timeout does.
            try (InputStream in = connection.getInputStream()) {
                // A body that is not a JSON object throws here and also returns null.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Failures are logged only in debug mode.
            debug("request " + path + " failed: " + e);
            return null;
        }
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    /**
     * Needs a logout listener already stored in XwSDK, through logout or setOnSdkLogoutListener.
     */
    public void logout(Activity activity) {
        setCurrentUser(null);
        XwSDK.getLogoutListener().onLogout(new Bundle());
    }

    public void onEnterGame(RoleInfo roleInfo) {
        debug("onEnterGame->roleId:" + roleInfo.getRoleId());
    }

    public void onRoleInfoChange(RoleInfo roleInfo) {
        debug("onRoleInfoChange->roleId:" + roleInfo.getRoleId());
    }

    /**
     * onResume moves an activity to the end and onDestroy removes it, so the last entry is the
     * activity most recently resumed or created that is still alive.
     */
    public void onCreate(Activity activity) {
        mActivities.add(activity);
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        // Remove then add moves the activity to the end without a duplicate: resuming A in [A, B]
        // gives [B, A]. An activity never created here is simply added.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    public void onRestart(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        mActivities.remove(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public Activity getCurrentActivity() {
        // null before any activity is created or after all of them are destroyed.
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public void finishAllActivitys() {
        // Iterates over a copy, so the list may change while the activities finish.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        // Cleared at once, without waiting for each onDestroy.
        mActivities.clear();
    }

    /**
     * Asks the SDK server to verify the channel's login; null when it can't be reached.
     */
    public TokenVerifyResponse tokenVerify(Activity activity, String uid, Map<String, Object> params) {
        // Only params reach the server; uid goes to the log.
        debug("tokenVerify->uid:" + uid);
        JSONObject response = request("/verify", params);
        // A reply that arrives but reports failure still gives a response; callers check
        // isSuccess.
        return response == null ? null : new TokenVerifyResponse(response);
    }

    /**
     * Built from the server's "userId" and "token"; either one is empty when the reply lacks it.
     */
    public UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        return new UserInfo(response.getUserId(), response.getToken());
    }

    public void setCurrentUser(UserInfo userInfo) {
        mCurrentUser = userInfo;
    }

    /**
     * The keys are those that OnLoginListener documents.
     */
    public void notifyLoginSuccess(UserInfo userInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("key_user_id", userInfo.getUserId());
        bundle.putString("key_token", userInfo.getToken());
        XwSDK.getLoginListener().onLoginSuccess(bundle);
    }

    public void notifyLoginFailed(String msg) {
        XwSDK.getLoginListener().onLoginFailed(msg);
    }

    public void notifyPaySuccess() {
        Bundle bundle = new Bundle();
        // The game's own order id, from the PayInfo XwSDK.pay stored.
        bundle.putString("key_order_id", XwSDK.getPayInfo().getOrderId());
        XwSDK.getPayListener().onPaySuccess(bundle);
    }

    public void notifyPayFailed(String msg) {
        XwSDK.getPayListener().onPayFailed(msg);
    }

    public void notifyPayCancel() {
        XwSDK.getPayListener().onPayCancel();
    }

    /**
     * The SDK server's answer to a token verification.
     */
    public static class TokenVerifyResponse {
        private final JSONObject mJson;

        public TokenVerifyResponse(JSONObject json) {
            mJson = json;
        }

        public boolean isSuccess() {
            // Missing fields read as false or as an empty string; the getters never throw.
            return mJson.optBoolean("success");
        }

        public String getRespMsg() {
            return mJson.optString("msg");
        }

        public String getUserId() {
            return mJson.optString("userId");
        }

        public String getToken() {
            return mJson.optString("token");
        }
    }
}
