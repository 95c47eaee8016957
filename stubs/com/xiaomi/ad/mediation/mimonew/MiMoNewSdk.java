/* Stand-in for the Xiaomi mediation ad SDK: not the real SDK. */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

/**
 * Init always succeeds, at once; initCount tells a test how often it ran.
 */
public class MiMoNewSdk {
    public static int initCount;

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config, IMediationConfigInitListener listener) {
        initCount++;
        listener.onSuccess();
    }
}
