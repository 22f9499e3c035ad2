package com.velvolio.files;

import android.os.Environment;

import java.io.File;

/**
 * Places the app's media files: relative media paths are under the app's media root on external
 * storage.
 */
public final class FileManager {

    public static final FileManager instance = new FileManager();

    private FileManager() {
    }

    public File getMediaRoot() {
        return new File(Environment.getExternalStorageDirectory(), "Velvolio");
    }

    /** Example: "Media/Images/a.jpg" is that path under the media root. */
    public File getMediaFile(String relativePath) {
        return new File(getMediaRoot(), relativePath);
    }
}
