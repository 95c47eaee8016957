/*
 * Static entry point through which the host app drives the SDK. onApplicationCreate creates one
 * XiaoMiSDKPlugin, and every later call and activity lifecycle event is forwarded to it. Listeners
 * and the current PayInfo sit in static fields, and the plugin reads them back through the getters
 * when it reports a result. A new login, logout or pay call therefore replaces the previous
 * listener. Calls that drive the plugin's UI go through runOnUiThread, while the lifecycle
 * forwards run on the caller's thread.
 */
package com.lorvetor.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorvetor.sdk.bridge.AdAbsSDKPlugin;
import com.lorvetor.sdk.plugin.XiaoMiSDKPlugin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's facade for the game. It holds the listeners and hands each call to the channel plugin;
 * calls from the page arrive on the WebView's bridge thread and reach the plugin on the UI thread.
 */
public class XwSDK {
    /**
     * Set once in onApplicationCreate; every other method dereferences it, so none may run before
     * that.
     */
    private static AdAbsSDKPlugin sPlugin;
    private static OnLoginListener sLoginListener;
    private static OnLogoutListener sLogoutListener;
    private static OnPayListener sPayListener;
    /**
     * The payment under way, kept so notifyPaySuccess can return its order id; a second pay call
     * overwrites it.
     */
    private static PayInfo sPayInfo;

    /**
     * Called from the app's Application.onCreate: creates the channel plugin and starts it.
     */
    public static void onApplicationCreate(Application application) {
        sPlugin = new XiaoMiSDKPlugin(application);
        sPlugin.onApplicationCreate(application);
    }

    public static void agreePrivacy() {
        // Only logs, and only when the config's debug flag is "1".
        sPlugin.debug("agreePrivacy");
    }

    public static void setOnSdkLogoutListener(OnLogoutListener listener) {
        sLogoutListener = listener;
    }

    public static OnLoginListener getLoginListener() {
        return sLoginListener;
    }

    public static OnLogoutListener getLogoutListener() {
        return sLogoutListener;
    }

    public static OnPayListener getPayListener() {
        return sPayListener;
    }

    public static PayInfo getPayInfo() {
        return sPayInfo;
    }

    public static void login(final Activity activity, OnLoginListener listener) {
        // Stored before the plugin runs, so that notifyLoginSuccess or notifyLoginFailed finds
        // this listener.
        sLoginListener = listener;
        runOnUiThread(() -> sPlugin.login(activity));
    }

    public static void logout(final Activity activity, OnLogoutListener listener) {
        // Replaces any listener given to setOnSdkLogoutListener; AbsSDKPlugin.logout calls
        // whichever was stored last.
        sLogoutListener = listener;
        runOnUiThread(() -> sPlugin.logout(activity));
    }

    /**
     * Asks the SDK server for an order off the UI thread, then pays it through the plugin.
     */
    public static void pay(final Activity activity, final PayInfo payInfo, OnPayListener listener) {
        sPayListener = listener;
        sPayInfo = payInfo;
        // request blocks on the network for up to 5 s to connect and 5 s to read, so it runs on a
        // new thread.
        new Thread(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("order_id", payInfo.getOrderId());
            params.put("price", payInfo.getPrice());
            params.put("role_id", payInfo.getRoleId());
            params.put("role_name", payInfo.getRoleName());
            params.put("role_level", payInfo.getRoleLevel());
            params.put("server_id", payInfo.getServerId());
            params.put("server_name", payInfo.getServerName());
            params.put("ext", payInfo.getExt());
            JSONObject response = sPlugin.request("/order", params);
            // A reply counts only when its "success" field is true; optBoolean gives false when
            // the field is missing.
            if (response != null && response.optBoolean("success")) {
                payInfo.setServerPayData(response.optString("data"));
                // The plugin's pay needs the UI thread, so the call goes back there from this
                // worker thread.
                runOnUiThread(() -> sPlugin.pay(activity, payInfo));
            } else {
                // Reported from this worker thread: a null reply gets a fixed message, any other
                // reply the server's "msg".
                sPlugin.notifyPayFailed(response == null ? "下单失败." : response.optString("msg"));
            }
        }).start();
    }

    public static void exitSdk(final Activity activity, final RoleInfo roleInfo, final OnExitListener listener) {
        runOnUiThread(() -> sPlugin.exit(activity, roleInfo, listener));
    }

    public static void onEnterGame(final RoleInfo roleInfo) {
        runOnUiThread(() -> sPlugin.onEnterGame(roleInfo));
    }

    public static void onRoleInfoChange(final RoleInfo roleInfo) {
        runOnUiThread(() -> sPlugin.onRoleInfoChange(roleInfo));
    }

    /**
     * Shows a reward video ad for an ad position; the listener follows it from load to close.
     */
    public static void showRewardVideoAd(final Activity activity, final int position, final OnRewardVideoAdListener listener) {
        runOnUiThread(() -> sPlugin.onShowRewardAd(activity, position, listener));
    }

    /**
     * The lifecycle forwards call the plugin directly, on whatever thread the host calls them.
     */
    public static void onCreate(Activity activity) {
        sPlugin.onCreate(activity);
    }

    public static void onStart(Activity activity) {
        sPlugin.onStart(activity);
    }

    public static void onResume(Activity activity) {
        sPlugin.onResume(activity);
    }

    public static void onRestart(Activity activity) {
        sPlugin.onRestart(activity);
    }

    public static void onBackPressed(Activity activity) {
        sPlugin.onBackPressed(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        sPlugin.onNewIntent(activity, intent);
    }

    public static void onPause(Activity activity) {
        sPlugin.onPause(activity);
    }

    public static void onStop(Activity activity) {
        sPlugin.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        sPlugin.onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sPlugin.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Runs the task at once when already on the main thread; otherwise it posts the task to the
     * main looper, where it runs after the work already queued.
     */
    private static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
