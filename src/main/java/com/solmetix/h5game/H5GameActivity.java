/*
 * Hosts the game page. It builds a WebView with JavaScript on, exposes a JsHelper to the page
 * under the name "JsHelper" and forwards each lifecycle callback to that helper. The page URL is
 * the application's "game_url" meta-data entry, loaded only after the permission check answers.
 * jsCallback lets the SDK side push javascript: commands back into the page.
 */
package com.solmetix.h5game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorvetor.sdk.permission.OnPermissionListener;
import com.lorvetor.sdk.permission.PermissionActivity;

/**
 * Hosts the game page in a WebView, with JsHelper as its bridge to the SDK.
 */
public class H5GameActivity extends Activity {
    /**
     * Asked for on every creation; a denial still loads the game.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private WebView mWebView;
    private JsHelper mJsHelper;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJsHelper = new JsHelper(this);
        // Registered before any page loads, so the object is there when the page's scripts first
        // run.
        mWebView.addJavascriptInterface(mJsHelper, "JsHelper");
        setContentView(mWebView);
        mJsHelper.onCreate(this);
        // The page loads once the request is answered, granted or not.
        PermissionActivity.checkAndRequestPermissions(this, PERMISSIONS, false, new OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                loadGame();
            }

            @Override
            public void onPermissionDenied() {
                loadGame();
            }
        });
    }

    private void loadGame() {
        try {
            // metaData is null when the application has no meta-data at all, and getString gives
            // null for a missing key.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            mWebView.loadUrl(metaData.getString("game_url"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a javascript: command in the page; the SDK calls back from any thread.
     */
    public void jsCallback(final String cmd) {
        // A WebView must be driven from its own thread, so calls from SDK worker or bridge threads
        // are moved to the UI thread.
        runOnUiThread(() -> mWebView.loadUrl(cmd));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mJsHelper.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mJsHelper.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mJsHelper.onRestart(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity here; the helper decides.
        mJsHelper.onBackPressed(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mJsHelper.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mJsHelper.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mJsHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The helper is told before the WebView is destroyed and before super, while the page
        // still exists.
        mJsHelper.onDestroy(this);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mJsHelper.onActivityResult(this, requestCode, resultCode, data);
    }
}
