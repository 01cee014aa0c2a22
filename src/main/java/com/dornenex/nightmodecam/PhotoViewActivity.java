/*
 * Reads "pos", which is 0 when missing, fetches that file from FileManager's shared list and picks
 * the viewer by the file name alone. An index outside the list makes getFile throw, so callers
 * must pass a position from the current list.
 */
package com.dornenex.nightmodecam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dornenex.nightmodecam.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows the capture at the extra "pos": a photo in the image view, a video played in the video
 * view.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        int pos = getIntent().getIntExtra("pos", 0);
        File file = FileManager.getInstance().getFile(pos);
        // The check is case-sensitive: only names ending in .mp4 play as video, and every other
        // name, such as .jpg, goes to the image view.
        if (file.getName().endsWith(".mp4")) {
            VideoView videoView = findViewById(R.id.videoView);
            // Only the video branch touches visibility; the image branch leaves the layout as it
            // is.
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(file.getAbsolutePath());
            videoView.start();
        } else {
            ImageView imgPhoto = findViewById(R.id.imgPhoto);
            ImageLoader.getInstance().displayImage(FileManager.getInstance().getUri(pos), imgPhoto);
        }
    }
}
