/*
 * Gives a lazily created singleton over the default SharedPreferences, reached through
 * NVApplication.getContext, so getInstance must not run before the application's onCreate.
 * isAdsRemoved is read from the preferences once, in the constructor, and then kept in memory. The
 * reward check reads the preferences again on every call.
 */
package com.dornenex.nightmodecam.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dornenex.nightmodecam.NVApplication;

/**
 * Ad state: isAdShowed lasts for this process, the ad-removal purchase and the rewarded video's
 * reward time are kept in the preferences.
 */
public class AppManager {

    /**
     * How long a rewarded video removes ads (24 h).
     */
    private static final long REWARD_DURATION = 24 * 60 * 60 * 1000;
    private static final String KEY_ADS_REMOVED = "ads_removed";
    private static final String KEY_REWARD_TIME = "reward_time";
    private static AppManager instance;
    public boolean isAdShowed = false;
    public boolean isAdsRemoved;

    private AppManager() {
        isAdsRemoved = preferences().getBoolean(KEY_ADS_REMOVED, false);
    }

    public static AppManager getInstance() {
        if (instance == null) instance = new AppManager();
        return instance;
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(NVApplication.getContext());
    }

    public boolean isAdsRemovedWithRewardedVideo() {
        // With no stored time, the default 0 makes the difference the whole wall clock, so the
        // result is false. After a reward at T, a check at T+23 h is true and one at T+24 h is
        // false, because the comparison is strict.
        return System.currentTimeMillis() - preferences().getLong(KEY_REWARD_TIME, 0) < REWARD_DURATION;
    }

    public void setRewardedVideoWatched() {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // an immediate isAdsRemovedWithRewardedVideo already sees the new time.
        preferences().edit().putLong(KEY_REWARD_TIME, System.currentTimeMillis()).apply();
    }

    public void setAdsRemoved() {
        isAdsRemoved = true;
        preferences().edit().putBoolean(KEY_ADS_REMOVED, true).apply();
    }
}
