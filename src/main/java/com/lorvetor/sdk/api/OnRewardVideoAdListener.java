/*
 * Follows one reward video ad through its stages, from load to close. XwSDK.showRewardVideoAd
 * hands it, with the ad position, to the plugin's onShowRewardAd.
 */
package com.lorvetor.sdk.api;

import android.os.Bundle;

public interface OnRewardVideoAdListener {
    void onAdLoadSuccess(Bundle bundle);

    void onAdLoadFailed(int code, String msg, Bundle bundle);

    void onAdShown(Bundle bundle);

    void onAdClicked(Bundle bundle);

    void onAdError(int code, String msg, Bundle bundle);

    void onAdComplete(Bundle bundle);

    void onAdReward(Bundle bundle);

    void onAdClosed(Bundle bundle);
}
