/*
 * Stand-in for the Google ads SDK's rewarded video (ad services are not rebuilt here): no network,
 * a load reports loaded on the main thread, and show() grants the reward.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    /**
     * Only onRewarded fires; the SDK also reports opened, started and closed.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onRewarded(new RewardItem() {
        });
    }
}
