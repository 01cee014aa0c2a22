package com.dornenex.nightmodecam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dornenex.nightmodecam.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A grid of the captures, newest first; a tap opens the capture in PhotoViewActivity.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count is read from FileManager each time the grid asks; this anonymous
                // adapter is held nowhere else, so no other code can notify it of changes.
                return FileManager.getInstance().getFilesCount();
            }

            @Override
            public Object getItem(int position) {
                return FileManager.getInstance().getFile(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled tile arrives as view and keeps its settings, so only a new ImageView
                // gets the scale type and size; the cast holds because this adapter only ever
                // returns ImageViews.
                ImageView imageView = (ImageView) view;
                if (imageView == null) {
                    imageView = new ImageView(GalleryActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The height equals the column width, so with a MATCH_PARENT width each tile
                    // is square; 270 px columns give 270 x 270 tiles, and CENTER_CROP fills them
                    // without distortion.
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ((GridView) parent).getColumnWidth()));
                }
                // Runs for new and recycled tiles alike, so a recycled view is rebound to this
                // position's uri.
                ImageLoader.getInstance().displayImage(FileManager.getInstance().getUri(position), imageView);
                return imageView;
            }
        });
        gridView.setOnItemClickListener((adapterView, view, position, id) -> {
            Intent intent = new Intent(this, PhotoViewActivity.class);
            intent.putExtra("pos", position);
            startActivity(intent);
        });
    }
}
