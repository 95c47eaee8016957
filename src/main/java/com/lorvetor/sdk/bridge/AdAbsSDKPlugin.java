/*
 * Adds ads to a plugin. getAdInfo fetches the server's ad table from /ad on a worker thread and
 * stores it on the main thread, where getAdCount and getAdId read it. A failed fetch keeps any
 * table loaded earlier. Subclasses show the reward video in onShowRewardAd.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvetor.sdk.api.OnEventChainListener;
import com.lorvetor.sdk.api.OnRewardVideoAdListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A plugin that also shows ads, with the ad info (ad position -> ad id) from the SDK server.
 */
public abstract class AdAbsSDKPlugin extends AbsSDKPlugin {
    /**
     * Written only on the main thread; null until a fetch succeeds.
     */
    private JSONObject mAdInfo;

    public AdAbsSDKPlugin(Context context) {
        super(context);
    }

    public void getAdInfo() {
        getAdInfo(null);
    }

    /**
     * Fetches the ad info off the UI thread and calls the listener back on the UI thread.
     */
    public void getAdInfo(final OnEventChainListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = request("/ad", new HashMap<String, Object>());
                // A reply without an object in "data" counts as a failure, even when the server
                // reports success.
                final JSONObject adInfo = response == null ? null : response.optJSONObject("data");
                // For a reply, the server's "msg", empty when absent.
                final String msg = response == null ? "广告信息获取失败" : response.optString("msg");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // On a failure the previous table stays.
                        if (adInfo != null) {
                            mAdInfo = adInfo;
                        }
                        if (listener != null) {
                            listener.onExecute(adInfo != null, msg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * -1 until the ad info has loaded.
     */
    public int getAdCount() {
        // Counts the positions in the table; an empty table gives 0, unlike -1 for not loaded.
        return mAdInfo == null ? -1 : mAdInfo.length();
    }

    /**
     * Empty for a position the ad info doesn't hold.
     */
    public String getAdId(int position) {
        // Position 3 looks up the key "3": the table's keys are position numbers as text.
        return mAdInfo == null ? "" : mAdInfo.optString(String.valueOf(position));
    }

    public abstract void onShowRewardAd(Activity activity, int aid, OnRewardVideoAdListener listener);
}
