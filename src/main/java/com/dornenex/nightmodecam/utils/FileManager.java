/*
 * Keeps one in-memory list of capture files for the whole process. It is filled from the pictures
 * folder named by R.string.folder_name and then updated by addPhoto and addVideo, which put the
 * newest capture at index 0. Other classes address captures by index into this list, so every
 * index shifts by one after each add.
 */
package com.dornenex.nightmodecam.utils;

import android.os.Environment;

import com.dornenex.nightmodecam.NVApplication;
import com.dornenex.nightmodecam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The photos and videos in Pictures/folder_name, newest first.
 */
public class FileManager {

    private static FileManager instance;
    private final List<File> files = new ArrayList<>();

    /**
     * Reads the folder at once, so the camera screen's first thumbnail already has the newest
     * capture.
     */
    private FileManager() {
        initPhotosPaths();
    }

    public static FileManager getInstance() {
        if (instance == null) instance = new FileManager();
        return instance;
    }

    public void initPhotosPaths() {
        // Cleared first so that a reread replaces the list instead of appending duplicates.
        files.clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
        File[] found = folder.listFiles((dir, name) -> name.endsWith(".jpg") || name.endsWith(".mp4"));
        // listFiles gives null when the folder does not exist yet or cannot be listed; the list
        // then stays empty.
        if (found == null) return;
        files.addAll(Arrays.asList(found));
        // Newest lastModified comes first: files stamped 1000 and 2000 ms end up in the order
        // 2000, 1000.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    }

    public void addPhoto(File file) {
        addFirst(file);
    }

    public void addVideo(File file) {
        addFirst(file);
    }

    /**
     * A file that is listed already moves to the front, so it is listed once.
     */
    private void addFirst(File file) {
        // remove uses File.equals, a path comparison: starting from [b, a], adding a gives [a, b].
        files.remove(file);
        files.add(0, file);
    }

    public String getNewPhotoUri() {
        // Returns null when there are no captures, where getUri(0) would throw.
        return files.isEmpty() ? null : getUri(0);
    }

    public String getUri(int pos) {
        return "file://" + files.get(pos).getAbsolutePath();
    }

    public File getFile(int pos) {
        return files.get(pos);
    }

    public int getFilesCount() {
        return files.size();
    }
}
