/*
 * Stand-in for the Google ads SDK's reward of a rewarded video (ad services are not rebuilt here).
 */
package com.google.android.gms.ads.reward;

/**
 * Lacks getType and getAmount.
 */
public interface RewardItem {
}
