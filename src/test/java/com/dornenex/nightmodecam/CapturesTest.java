/*
 * Checks capture, recording, permission denials, the gallery and the viewer against the pictures
 * folder of the test environment, through the shared FileManager list. folder is built from
 * "NightModeCam", which must match R.string.folder_name for the parent-folder assertions to hold.
 * Thumbnails are checked with ImageLoader paused, so the uri it was asked to load stays attached
 * to the view.
 */
package com.dornenex.nightmodecam;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dornenex.nightmodecam.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CapturesTest extends CameraScreenTest {

    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NightModeCam");

    @Test
    public void captureSavesAPhotoWithItsMediaStoreRowAndThumbnail() {
        start();
        // Paused before the capture so that the thumbnail request is not completed and
        // getLoadingUriForView can still report it.
        ImageLoader.getInstance().pause();
        click(R.id.btnCapture);
        // Runs what the capture posted to the main looper; after that the photo is index 0 in
        // FileManager.
        shadowOf(Looper.getMainLooper()).idle();
        File photo = FileManager.getInstance().getFile(0);
        assertEquals(folder, photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg") && photo.length() > 0);
        // The first insert is the photo's row, which stores the photo's absolute path in DATA.
        ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(photo.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // startsWith is used because the loader's key for a view may carry a size after the uri.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) view(R.id.imgGallery)).startsWith("file://" + photo.getAbsolutePath()));
        ImageLoader.getInstance().resume();

        // With the photo deleted, index 0 exists again only if the volume-up key wrote a new
        // capture.
        photo.delete();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FileManager.getInstance().getFile(0).exists());
    }

    @Test
    public void captureWithoutStorageAsksAndADenialExplains() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        click(R.id.btnCapture);
        // Request code 100 goes with the capture's storage request; recording uses 200 further
        // down.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, view(R.id.layInfo).getVisibility());
        assertEquals(activity.getString(R.string.capture_permission), ((TextView) view(R.id.txtInfo)).getText().toString());
        // A denied capture writes nothing, so the list stays empty.
        assertEquals(0, FileManager.getInstance().getFilesCount());
    }

    @Test
    public void recordSavesAVideoWhileTheControlsAreLocked() throws InterruptedException {
        start();
        click(R.id.layChangeCameraType);
        click(R.id.btnRecord);
        File video = get(activity, "recordFile");
        // recordFile is set as soon as recording starts, and the file already exists on disk.
        assertTrue(video.exists() && video.getName().endsWith(".mp4"));
        assertEquals(folder, video.getParentFile());
        assertEquals(View.GONE, view(R.id.btnRefresh).getVisibility());
        // While recording, refresh is hidden and the gallery, camera-type and switch controls are
        // disabled.
        assertFalse(view(R.id.imgGallery).isEnabled() || view(R.id.layChangeCameraType).isEnabled()
                || view(R.id.btnSwitchCamera).isEnabled());
        TextView txtDuration = view(R.id.txtDuration);
        // Sleeps 50 ms of real time per round and idles the looper in between, up to 60 rounds
        // (about 3 s), until the duration reads 00:01.
        for (int i = 0; i < 60 && !"00:01".contentEquals(txtDuration.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("00:01", txtDuration.getText().toString());

        click(R.id.btnRecord);
        assertEquals(View.VISIBLE, view(R.id.btnRefresh).getVisibility());
        assertTrue(view(R.id.imgGallery).isEnabled() && view(R.id.layChangeCameraType).isEnabled()
                && view(R.id.btnSwitchCamera).isEnabled());
        assertEquals(View.GONE, txtDuration.getVisibility());
        // Stopping puts the video at index 0 and inserts its row under the video content uri.
        assertEquals(video, FileManager.getInstance().getFile(0));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void leavingWhileRecordingSavesTheVideoAndUnlocksTheControls() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        click(R.id.layChangeCameraType);
        click(R.id.btnRecord);
        File video = get(activity, "recordFile");
        // Leaving and coming back mid-recording must end the recording, list the file first and
        // unlock the controls.
        screen.pause().stop().restart().resume();
        assertTrue(view(R.id.btnSwitchCamera).isEnabled() && view(R.id.imgGallery).isEnabled());
        assertEquals(video, FileManager.getInstance().getFile(0));
    }

    @Test
    public void recordWithoutAudioExplainsADenial() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        click(R.id.layChangeCameraType);
        click(R.id.btnRecord);
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Storage is granted but audio is denied: the info text explains the audio need, and no
        // record file is created.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.record_permission), ((TextView) view(R.id.txtInfo)).getText().toString());
        assertNull(get(activity, "recordFile"));
    }

    @Test
    public void galleryOpensTheNewestCaptureAndTheViewerShowsTheOneTapped() throws IOException {
        start();
        click(R.id.imgGallery);
        // With no captures, a tap on the thumbnail starts only GalleryActivity; the null next
        // start shows that no viewer was opened.
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The video's later time, 2000 ms against 1000 ms, makes it index 0; notes.txt is filtered
        // out, so the list holds two entries.
        File photo = capture("20260101_100000.jpg", 1000);
        File video = capture("20260101_110000.mp4", 2000);
        // Clearing the singleton makes the next getInstance reread the folder with the new files.
        ReflectionHelpers.setStaticField(FileManager.class, "instance", null);
        ImageLoader.getInstance().pause();
        start();
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) view(R.id.imgGallery)).startsWith("file://" + video));
        click(R.id.imgGallery);
        // With captures, one tap starts the viewer at pos 0 and then the gallery, in that order.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("pos", -1));
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridView);
        // Grid position 1 is the older file, the photo, and the extra carries that index.
        grid.performItemClick(null, 1, 1);
        viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("pos", -1));
        PhotoViewActivity photoView = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get();
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) photoView.findViewById(R.id.imgPhoto))
                .startsWith("file://" + photo.getAbsolutePath()));
        ImageLoader.getInstance().resume();

        // pos 0 is the video, so the viewer plays it in the video view.
        photoView = Robolectric.buildActivity(PhotoViewActivity.class, new Intent().putExtra("pos", 0)).setup().get();
        VideoView videoView = photoView.findViewById(R.id.videoView);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
    }

    /**
     * Creates an empty file with lastModified in milliseconds. notes.txt is created on each call
     * to test the name filter; createNewFile just returns false once it exists.
     */
    private File capture(String name, long modified) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        new File(folder, "notes.txt").createNewFile();
        return file;
    }
}
