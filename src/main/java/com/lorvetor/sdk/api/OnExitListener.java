/*
 * XwSDK.exitSdk hands it to the plugin's exit on the UI thread.
 */
package com.lorvetor.sdk.api;

public interface OnExitListener {
    void onSdkExit();
}
