/*
 * Stand-in for the Google ads SDK's rewarded video listener (ad services are not rebuilt here).
 */
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's other callbacks.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem rewardItem);
}
