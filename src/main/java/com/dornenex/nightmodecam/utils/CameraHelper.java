/*
 * Wraps static android.hardware.Camera calls: it counts and opens cameras, copies a camera's
 * facing and mounting orientation into CameraInfo2, and searches all ids for a given facing.
 * getCameraDisplayOrientation combines that orientation with the display rotation to give the
 * preview's degrees.
 */
package com.dornenex.nightmodecam.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera ids, facings and orientations over android.hardware.Camera.
 */
public class CameraHelper {

    /**
     * The activity is not kept; getCameraDisplayOrientation takes its own.
     */
    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        CameraInfo2 info = new CameraInfo2();
        // Scans every id in order; with no cameras the loop never runs and the result is false.
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) return true;
        }
        return false;
    }

    public void getCameraInfo(int id, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * The preview rotation for the display's rotation, as Camera.setDisplayOrientation documents
     * it; front cameras are mirrored.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        // ROTATION_0, and any value not listed, keeps degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera mounted at 270 on a display at ROTATION_0 gives (360 - 270 % 360) %
            // 360 = 90. At ROTATION_90 it gives (360 - 0) % 360 = 0, where the outer modulo turns
            // 360 into 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // A back camera at 90 gives 90 at ROTATION_0, 0 at ROTATION_90, and (90 - 270 + 360) % 360
        // = 180 at ROTATION_270; the added 360 keeps the operand non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
