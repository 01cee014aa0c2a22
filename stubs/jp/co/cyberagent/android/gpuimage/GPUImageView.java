/*
 * Stand-in for GPUImage's GPUImageView, the OpenGL preview: no GL runs here, so it draws nothing,
 * initialises the filter it is given, and saves a plain JPEG of its size, turned by degree.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GPUImageView extends FrameLayout {

    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        // The filter is initialised at once on the calling thread; the library does this on its GL
        // thread before drawing.
        filter.init();
    }

    /**
     * Empty here; the library pauses its GL surface.
     */
    public void onPause() {
    }

    /**
     * Writes Pictures/folderName/fileName and calls back on the main thread with that file.
     */
    public void saveToPictures(String folderName, String fileName, int degree, OnPictureSavedListener listener) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        folder.mkdirs();
        File file = new File(folder, fileName);
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(file));
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }
}
