package com.velvolio;

import com.velvolio.core.AppContext;
import com.velvolio.files.FileManager;

import java.io.File;

/**
 * The app's media places: its working directory (files being prepared or received) and the media
 * directory under the media root.
 */
public final class MediaManager {

    private static volatile MediaManager instance;

    public volatile boolean initialized;
    public volatile File directory;

    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    public synchronized void initialize() {
        directory = new File(AppContext.INSTANCE.context.getCacheDir(), "media");
        directory.mkdirs();
        initialized = true;
    }

    public File getMediaDirectory() {
        return FileManager.instance.getMediaFile("Media");
    }
}
