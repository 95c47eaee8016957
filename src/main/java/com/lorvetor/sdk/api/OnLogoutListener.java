/*
 * AbsSDKPlugin.logout calls it with an empty bundle after clearing the user.
 */
package com.lorvetor.sdk.api;

import android.os.Bundle;

public interface OnLogoutListener {
    void onLogout(Bundle bundle);
}
