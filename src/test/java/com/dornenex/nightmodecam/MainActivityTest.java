/*
 * Robolectric tests that start MainActivity, mostly through the inherited start(), and then drive
 * its screen as a user would: clicks, seek bar moves, taps, pinches, back presses and orientation
 * events. They assert on the shadow camera's state and parameters, on view visibility and text,
 * and on filter values read out of the activity by name through get. A second start() in one test
 * builds a fresh activity after a device feature or the camera list has changed. The private
 * helpers at the end build the touch events and read the filter fields.
 */
package com.dornenex.nightmodecam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornenex.nightmodecam.utils.CameraHelper;
import com.dornenex.nightmodecam.utils.FileManager;
import com.dornenex.nightmodecam.utils.Typefaces;
import com.dornenex.nightmodecam.widgets.NKTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends CameraScreenTest {

    /**
     * The README's start: the manifest's launcher activity, as the phone starts it.
     */
    @Test
    public void startOpensTheCameraIntoThePreviewWithTheFilterChain() throws Exception {
        // The launch intent comes from the package manager, so the test follows whichever activity
        // the manifest marks as launcher; the cast to MainActivity below throws ClassCastException
        // unless that activity is MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so the asserts
        // below see its state after the first resume.
        activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        GPUImageView preview = (GPUImageView) preview();
        assertTrue(shadowOf(camera()).isPreviewing());
        GPUImageFilterGroup chain = get(preview, "filter");
        // The filter set on the preview must be a group of four; GPUImageFilterGroup here keeps
        // the list it was given, so the size is what the activity passed in.
        assertEquals(4, ((List<?>) get(chain, "filters")).size());
        // Printed only as a record in the test output; nothing is asserted on it.
        System.out.println("Started " + launcher.getSimpleName() + ": camera " + ShadowCamera.getLastOpenedCameraId() + " previewing into "
                + preview.getClass().getSimpleName() + " with " + chain.getClass().getSimpleName());
    }

    @Test
    public void withoutTheCameraPermissionPermissionsActivityAsksAndAGrantReturns() {
        // With the camera permission denied, start() must end with MainActivity finishing itself
        // and handing over to PermissionsActivity.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        start();
        assertTrue(activity.isFinishing());
        assertEquals(PermissionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        permissions.findViewById(R.id.btnGrant).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Feeding results straight to onRequestPermissionsResult takes the place of the system
        // dialog: a denial leaves PermissionsActivity open, and only a grant finishes it and
        // starts MainActivity again.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(permissions.isFinishing());
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());

        // Granted in the settings meanwhile: found on resume.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Robolectric.buildActivity(PermissionsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void modeSwitchSwapsCaptureAndRecordAndTheFocusMode() {
        start();
        // The supported focus modes are set before the first switch, since the asserts expect
        // continuous-video after switching to record and continuous-picture after switching back.
        shadowOf(camera().getParameters()).setSupportedFocusModes("auto", "continuous-picture", "continuous-video");
        click(R.id.layChangeCameraType);
        // The capture button is hidden with INVISIBLE, not GONE, so it keeps its place in the
        // layout while record is shown.
        assertEquals(View.INVISIBLE, view(R.id.btnCapture).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnRecord).getVisibility());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera().getParameters().getFocusMode());
        click(R.id.layChangeCameraType);
        assertEquals(View.VISIBLE, view(R.id.btnCapture).getVisibility());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
    }

    @Test
    public void torchTurnsOnAndOffAndWithoutAFlashOnlyToasts() {
        // The flash feature is reported present before start(), so the button works the torch; the
        // exact texts, spaces included, are compared.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start();
        TextView btnFlash = view(R.id.btnFlash);
        btnFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(" ON ", btnFlash.getText().toString());
        btnFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(" OFF", btnFlash.getText().toString());

        // Turning the feature off only affects a new activity, so start() builds another one; the
        // click must then toast and leave the text at OFF.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        start();
        click(R.id.btnFlash);
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals(" OFF", ((TextView) view(R.id.btnFlash)).getText().toString());
    }

    @Test
    public void greenNightVisionTurnsOnAndOff() {
        start();
        click(R.id.btnGreen);
        // Green on means the green filter's intensity is 1 and the colour panel is GONE; off puts
        // intensity back to 0 and the panel back to VISIBLE.
        assertEquals(1f, get(get(activity, "greenFilter"), "intensity"), 0);
        assertEquals(View.GONE, view(R.id.layColor).getVisibility());
        click(R.id.btnGreen);
        assertEquals(0f, get(get(activity, "greenFilter"), "intensity"), 0);
        assertEquals(View.VISIBLE, view(R.id.layColor).getVisibility());
    }

    @Test
    public void barsDriveExposureAndSaturation() {
        start();
        // Start values are exposure 0 and saturation 1; the asserted points are exposure bar 50 to
        // exposure 1 and colour bar 100 to saturation 2, with colour bar 50 giving 1 after a
        // refresh.
        assertEquals(0f, exposure(), 0);
        assertEquals(1f, saturation(), 0);
        ((SeekBar) view(R.id.seekBarExposure)).setProgress(50);
        ((SeekBar) view(R.id.seekBarColor)).setProgress(100);
        // setProgress calls the listener with fromUser false, so these asserts also require the
        // activity to apply changes that were not made by touch.
        assertEquals(1f, exposure(), 0);
        assertEquals(2f, saturation(), 0);
    }

    @Test
    public void refreshReopensTheCameraAndResetsBarsAndFilters() {
        start();
        // The old camera is kept to prove refresh releases it and opens a different object rather
        // than reusing it.
        Camera before = camera();
        ((SeekBar) view(R.id.seekBarExposure)).setProgress(30);
        ((SeekBar) view(R.id.seekBarColor)).setProgress(80);
        click(R.id.btnRefresh);
        assertTrue(shadowOf(before).isReleased());
        assertNotSame(before, camera());
        assertTrue(shadowOf(camera()).isPreviewing());
        // After refresh the bars read 0 and 50 and the filters exposure 0 and saturation 1, the
        // same values a fresh start shows.
        assertEquals(0, ((SeekBar) view(R.id.seekBarExposure)).getProgress());
        assertEquals(50, ((SeekBar) view(R.id.seekBarColor)).getProgress());
        assertEquals(0f, exposure(), 0);
        assertEquals(1f, saturation(), 0);
    }

    @Test
    public void switchCyclesTheCamerasAndHidesWithOnlyOne() {
        start();
        // The switch opens id 1 and then goes back to id 0, so it cycles rather than stopping at
        // the last camera.
        click(R.id.btnSwitchCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.btnSwitchCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Clearing the shadow camera list and registering only a back camera, then building a new
        // activity, must leave the switch button GONE.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        start();
        assertEquals(View.GONE, view(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void tapFocusesAndShowsTheResultForASecond() {
        start();
        ImageView imgFocus = view(R.id.imgFocus);
        // A tap shows the plain focus image and asks the camera for autofocus; the callback's
        // result then picks focus_succeed or focus_failed.
        tap();
        assertEquals(View.VISIBLE, imgFocus.getVisibility());
        assertEquals(R.drawable.focus, shadowOf(imgFocus.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(R.drawable.focus_succeed, shadowOf(imgFocus.getDrawable()).getCreatedFromResId());
        // Running the main looper one second ahead executes the delayed hide, so the hide must be
        // posted with a delay of at most one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, imgFocus.getVisibility());

        tap();
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        assertEquals(R.drawable.focus_failed, shadowOf(imgFocus.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pinchZoomsOneStepPerMoveWithinTheRange() {
        start();
        // Zoom is enabled with a maximum of 2 so the cap is reached after two steps.
        camera().getParameters().set("zoom-supported", "true");
        camera().getParameters().set("max-zoom", "2");
        // Trace: spacing 300 zooms 0 to 1, 320 zooms to 2, 340 would give 3 but stays at the
        // maximum 2, and the narrower 200 steps back to 1; each move changes the zoom by one step
        // whatever the distance moved.
        pinch(300);
        assertEquals(1, camera().getParameters().getZoom());
        pinch(320);
        pinch(340);
        assertEquals(2, camera().getParameters().getZoom());
        pinch(200);
        assertEquals(1, camera().getParameters().getZoom());
    }

    @Test
    public void infoPanelOpensTheSettingsClosesOnBackAndLongPressShowsTheDialog() {
        start();
        View layInfo = view(R.id.layInfo);
        // The info panel is shown by hand, so the test does not depend on what normally opens it.
        layInfo.setVisibility(View.VISIBLE);
        // Turn on must open this app's details page in the system settings and hide the panel.
        click(R.id.btnTurnOn);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        assertEquals(View.GONE, layInfo.getVisibility());

        layInfo.setVisibility(View.VISIBLE);
        // Back while the panel shows only hides it; the activity keeps running.
        activity.onBackPressed();
        assertEquals(View.GONE, layInfo.getVisibility());
        assertFalse(activity.isFinishing());

        // A long press on the same button opens an AppCompat alert, checked for a non-empty title
        // and message.
        view(R.id.btnTurnOn).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString().isEmpty());
        assertFalse(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().isEmpty());
        dialog.dismiss();

        // With the panel hidden and the dialog dismissed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orientationTurnsTheSavedPicture() {
        start();
        View preview = preview();
        OrientationEventListener orientation = get(activity, "myOrientationEventListener");
        // At 100 degrees the saved picture comes out turned a quarter, so its width equals the
        // preview's height; at 330 it is not turned and keeps the preview's width. GPUImageView
        // here saves a blank bitmap of its own size turned by the degree, so the size is the only
        // trace of the rotation.
        orientation.onOrientationChanged(100);
        Bitmap turned = capturePhoto();
        assertEquals(preview.getHeight(), turned.getWidth());
        assertEquals(preview.getWidth(), turned.getHeight());
        orientation.onOrientationChanged(330);
        assertEquals(preview.getWidth(), capturePhoto().getWidth());
    }

    @Test
    public void nkTextViewShowsTheFontItsLayoutNames() {
        start();
        TextView btnFlash = view(R.id.btnFlash);
        // assertSame needs Typefaces.get to return the very instance the view uses, so the font
        // named in the layout is loaded once and shared by both text views.
        assertSame(Typefaces.get(activity, "fonts/DejaVuSans.ttf"), btnFlash.getTypeface());
        assertSame(btnFlash.getTypeface(), ((TextView) view(R.id.txtInfo)).getTypeface());
        // Without the attribute the typeface stays null, which Paint draws in the default font.
        assertNull(new NKTextView(activity, Robolectric.buildAttributeSet().build()).getTypeface());
    }

    @Test
    public void displayOrientationFollowsTheRotationAndMirrorsTheFrontCamera() {
        start();
        CameraHelper helper = new CameraHelper(activity);
        // With the display at ROTATION_0 both camera ids give 90, and at ROTATION_90 both give 0,
        // so a quarter turn of the display takes 90 off the result for both cameras.
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 1));
    }

    /**
     * The save callback is posted to the main looper, so idling it runs the callback before the
     * file is read.
     */
    private Bitmap capturePhoto() {
        click(R.id.btnCapture);
        ShadowLooper.idleMainLooper();
        // The file read is whichever FileManager lists at index 0, so a second capture in one test
        // must become that entry.
        return BitmapFactory.decodeFile(FileManager.getInstance().getFile(0).getPath());
    }

    /**
     * Reads the private filter fields by name, the values the exposure and saturation filters keep
     * instead of rendering.
     */
    private float exposure() {
        return get(get(activity, "exposureFilter"), "exposure");
    }

    private float saturation() {
        return get(get(activity, "saturationFilter"), "saturation");
    }

    /**
     * The preview is taken as the first child of layRoot, so the activity must add it at index 0.
     */
    private View preview() {
        return ((RelativeLayout) view(R.id.layRoot)).getChildAt(0);
    }

    /**
     * Down at (100,100) then up at (104,104): a 4-pixel drift, small enough that the activity must
     * still treat it as a tap.
     */
    private void tap() {
        preview().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 104, 104, 0));
    }

    /**
     * One ACTION_MOVE with two pointers, pointer 0 at the origin and pointer 1 at (spacing, 0), so
     * the distance between the fingers equals spacing; pointer 1 gets id 1 because pointer ids in
     * one event must differ.
     */
    private void pinch(float spacing) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = spacing;
        preview().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
