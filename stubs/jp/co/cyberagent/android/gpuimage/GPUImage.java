/*
 * Stand-in for GPUImage's GPUImage, which renders camera frames through OpenGL: no GL runs here,
 * so setUpCamera only starts the camera's preview.
 */
package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;

public class GPUImage {

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Rotation and flip arguments are ignored.
        camera.startPreview();
    }
}
