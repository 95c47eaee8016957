/* Stand-in for the Xiaomi mediation ad SDK: not the real SDK. */
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int errorCode);
}
