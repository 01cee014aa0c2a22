/*
 * Stores the application context in a static field during onCreate, sets up the shared ImageLoader
 * with default settings, and keeps a count of started activities through lifecycle callbacks.
 * Other classes read the context through getContext; FileManager uses it for the folder name and
 * AppManager for preferences, so neither may run before onCreate. isAnyActivityVisible is true
 * while the count is above zero.
 */
package com.dornenex.nightmodecam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the application context and counts the started activities, so ads and fragment
 * transactions only run while some screen of the app is visible.
 */
public class NVApplication extends Application {

    /**
     * Local broadcast that asks the camera screen for an interstitial.
     */
    public static final String SHOW_AD = "com.dornenex.nightmodecam.SHOW_AD";
    private static Context context;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped. A newly opened activity starts
     * before the old one stops, so moving between screens goes 1, 2, 1 and never passes through 0.
     */
    private static int startedActivities = 0;

    public static Context getContext() {
        return context;
    }

    public static boolean isAnyActivityVisible() {
        return startedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything can read getContext; until this line runs it returns null.
        context = getApplicationContext();
        // The loader must be set up once, here, before GalleryActivity, PhotoViewActivity or the
        // tests call displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
