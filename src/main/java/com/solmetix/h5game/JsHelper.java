/*
 * Connects a WebView game page to XwSDK. The page calls login, logout, pay, exit, onEnterGame and
 * onRoleInfoChange on an instance exposed through @JavascriptInterface, passing JSON text that is
 * copied into SDK requests. Results come back through the listener callbacks. Login and pay
 * successes are turned into javascript: URLs that the activity's jsCallback runs in the page.
 * Failed login, failed or cancelled payment and logout have empty handlers, so the page hears
 * nothing of them. The activity must also forward its lifecycle events to the plain on* methods at
 * the bottom.
 */
package com.solmetix.h5game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.OnLoginListener;
import com.lorvetor.sdk.api.OnLogoutListener;
import com.lorvetor.sdk.api.OnPayListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.api.XwSDK;

import org.json.JSONObject;

public class JsHelper implements OnLoginListener, OnLogoutListener, OnPayListener {
    /**
     * The activity serves two roles: it is the context for every SDK call, and its jsCallback is
     * the only way results reach the page.
     */
    private H5GameActivity mH5GameActivity;

    public JsHelper(H5GameActivity activity) {
        mH5GameActivity = activity;
        // The logout listener is registered when the helper is built, so it is in place before the
        // page makes any call.
        XwSDK.setOnSdkLogoutListener(this);
    }

    @Override
    public void onLoginSuccess(Bundle result) {
        // getString gives null for a missing key. The JSON built below then lacks that field,
        // because put with a null value removes the mapping.
        String uid = result.getString("key_user_id");
        String token = result.getString("key_token");
        notifyLoginSuccess(uid, token);
    }

    @Override
    public void onLoginFailed(String msg) {

    }

    private void notifyLoginSuccess(String uid, String token) {
        try {
            // For example, uid "42" and token "t" give {"userid":"42","token":"t"}. Quoting wraps
            // this in a JS string, so the page's onLoginSuccess receives text it must parse
            // itself, not an object.
            JSONObject json = new JSONObject();
            json.put("userid", uid);
            json.put("token", token);
            // pass the JSON text as a properly escaped JS string literal
            String cmd = "javascript:onLoginSuccess(" + JSONObject.quote(json.toString()) + ")";
            mH5GameActivity.jsCallback(cmd);
        } catch (Exception e) {
            // If building the JSON fails, the error is only printed and the page gets no call.
            e.printStackTrace();
        }
    }

    @Override
    public void onLogout(Bundle bundle) {

    }

    @Override
    public void onPaySuccess(Bundle bundle) {
        // A missing order id leaves "orderid" out of the JSON, just as a missing uid does for
        // login.
        String orderId = bundle.getString("key_order_id");
        notifyPaySuccess(orderId);
    }

    private void notifyPaySuccess(String order) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderid", order);
            // pass the JSON text as a properly escaped JS string literal
            String cmd = "javascript:onPaySuccess(" + JSONObject.quote(json.toString()) + ")";
            mH5GameActivity.jsCallback(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayFailed(String msg) {

    }

    @Override
    public void onPayCancel() {

    }

    @JavascriptInterface
    public void login() {
        // Passing this as the listener routes the SDK result to onLoginSuccess or onLoginFailed
        // above.
        XwSDK.login(mH5GameActivity, this);
    }

    @JavascriptInterface
    public void logout() {
        XwSDK.logout(mH5GameActivity, this);
    }

    @JavascriptInterface
    public void pay(String data) {
        try {
            // Malformed JSON throws here and is caught below, so no payment starts and the page is
            // not told.
            JSONObject json = new JSONObject(data);
            // optInt returns 0 if price is absent or not a number. The optString calls below
            // return an empty string for absent keys, so a partial object still reaches the SDK.
            int price = json.optInt("price");
            String orderId = json.optString("order_id");
            String roleId = json.optString("role_id");
            String roleName = json.optString("role_name");
            String roleLevel = json.optString("role_level");
            String serverId = json.optString("server_id");
            String serverName = json.optString("server_name");
            // The page supplies this value under the key "ext1", but it is stored through setExt.
            String ext = json.optString("ext1");
            PayInfo payInfo = new PayInfo();
            payInfo.setPrice(price);
            payInfo.setOrderId(orderId);
            payInfo.setServerId(serverId);
            payInfo.setServerName(serverName);
            payInfo.setRoleId(roleId);
            payInfo.setRoleName(roleName);
            payInfo.setRoleLevel(roleLevel);
            payInfo.setExt(ext);
            XwSDK.pay(mH5GameActivity, payInfo, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void exit(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String roleId = json.optString("role_id");
            String roleName = json.optString("role_name");
            String roleLevel = json.optString("role_level");
            String serverId = json.optString("server_id");
            String serverName = json.optString("server_name");
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setServerId(serverId);
            roleInfo.setServerName(serverName);
            // The exit listener does nothing, so nothing is sent back to the page after the SDK
            // exit flow.
            XwSDK.exitSdk(mH5GameActivity, roleInfo, new OnExitListener() {
                @Override
                public void onSdkExit() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onEnterGame(String data) {
        try {
            // The page must use the same five role keys as exit and onRoleInfoChange. A misspelled
            // key silently becomes an empty string.
            JSONObject json = new JSONObject(data);
            String roleId = json.optString("role_id");
            String roleName = json.optString("role_name");
            String roleLevel = json.optString("role_level");
            String serverId = json.optString("server_id");
            String serverName = json.optString("server_name");
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setServerId(serverId);
            roleInfo.setServerName(serverName);
            XwSDK.onEnterGame(roleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onRoleInfoChange(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String roleId = json.optString("role_id");
            String roleName = json.optString("role_name");
            String roleLevel = json.optString("role_level");
            String serverId = json.optString("server_id");
            String serverName = json.optString("server_name");
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setServerId(serverId);
            roleInfo.setServerName(serverName);
            XwSDK.onRoleInfoChange(roleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these methods must be called from the matching activity callback, with the same
     * arguments, so the SDK follows the activity's lifecycle.
     */
    public void onCreate(Activity activity) {
        XwSDK.onCreate(activity);
    }

    public void onStart(Activity activity) {
        XwSDK.onStart(activity);
    }

    public void onResume(Activity activity) {
        XwSDK.onResume(activity);
    }

    public void onRestart(Activity activity) {
        XwSDK.onRestart(activity);
    }

    public void onBackPressed(Activity activity) {
        XwSDK.onBackPressed(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        XwSDK.onNewIntent(activity, intent);
    }

    public void onPause(Activity activity) {
        XwSDK.onPause(activity);
    }

    public void onStop(Activity activity) {
        XwSDK.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        XwSDK.onDestroy(activity);
    }

    /**
     * Request and result codes are passed through unchanged, so the SDK can match results from
     * activities it started.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        XwSDK.onActivityResult(activity, requestCode, resultCode, data);
    }
}
