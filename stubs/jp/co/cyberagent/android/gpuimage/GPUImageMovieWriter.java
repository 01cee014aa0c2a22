/*
 * Stand-in for GPUImage's movie writer, the last filter of a chain, which encodes what it is given
 * into an .mp4. No frames are rendered here: startRecording creates the file at path and
 * stopRecording closes it.
 */
package jp.co.cyberagent.android.gpuimage;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {

    private FileOutputStream output;

    /**
     * Size and degree are ignored; the file stays empty.
     */
    public void startRecording(String path, int width, int height, int degree) {
        try {
            output = new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        try {
            if (output != null) output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        output = null;
    }
}
