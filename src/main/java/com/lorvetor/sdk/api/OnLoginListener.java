/*
 * Receives the login result through AbsSDKPlugin's notifyLoginSuccess and notifyLoginFailed.
 */
package com.lorvetor.sdk.api;

import android.os.Bundle;

public interface OnLoginListener {
    /**
     * The bundle holds "key_user_id" and "key_token".
     */
    void onLoginSuccess(Bundle result);

    void onLoginFailed(String msg);
}
