/*
 * Base class for the screen tests. Before each test it resets the clock, the registered cameras,
 * the granted permissions, and the ad and billing flags. start then builds MainActivity and keeps
 * it in activity, where the view, click, camera and get helpers find it.
 */
package com.dornenex.nightmodecam;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.dornenex.nightmodecam.utils.AppManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone as the README's start gives it: a back camera (id 0), a front camera (id 1) and every
 * permission granted; ads neither shown nor removed. robolectric.properties instruments the app's
 * package, so its System.currentTimeMillis follows the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraScreenTest {

    protected Application app;
    protected MainActivity activity;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // A wall clock at a real date (2026-12); Robolectric's starts near 1970.
        SystemClock.setCurrentTimeMillis(1_797_000_000_000L);
        // Cleared first so that cameras from an earlier test do not add to ids 0 and 1.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // AppManager is a process-wide singleton, so flags an earlier test set, such as
        // isAdsRemoved, are put back here.
        AppManager.getInstance().isAdShowed = false;
        AppManager.getInstance().isAdsRemoved = false;
        // Purchases answer unpaid unless a test turns this on.
        BillingClient.setPaidForTest(false);
    }

    protected static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Back cameras get 90 and front cameras 270. At ROTATION_0, CameraHelper turns both into a
        // preview rotation of 90: (90 - 0 + 360) % 360 for the back camera and (360 - 270) % 360
        // for the front.
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    protected MainActivity start() {
        // setup runs create, start and resume, so the screen is visible when start returns.
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    protected Camera camera() {
        // Reads mCamera from the activity and then mCameraInstance from that object, both by
        // reflection, so renaming either field breaks every caller.
        return get(get(activity, "mCamera"), "mCameraInstance");
    }

    protected static <T> T get(Object object, String field) {
        // The result is cast to whatever T the caller expects; a wrong type fails at the caller's
        // assignment, not here.
        return ReflectionHelpers.getField(object, field);
    }
}
