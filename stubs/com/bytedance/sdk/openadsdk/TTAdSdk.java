/* Stand-in for the TTAdSdk ad SDK entry point: not the real SDK. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static TTAdSdk getAdManager() {
        return new TTAdSdk();
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
