package com.velvolio.statusplayback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvolio.MainThread;
import com.velvolio.media.download.MediaDownloadManager;
import com.velvolio.util.BackgroundExecutor;
import com.velvolio.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

/**
 * Loads the media of statuses for all status screens: decodes off the main thread and hands the
 * result to the main thread.
 */
public final class StatusMediaManager {

    static StatusMediaManager instance;

    private final BackgroundExecutor executor;
    private final MainThread mainThread;

    StatusMediaManager(BackgroundExecutor executor, MainThread mainThread, MediaDownloadManager downloads) {
        this.executor = executor;
        this.mainThread = mainThread;
    }

    /** The file's picture, or null when it cannot be decoded. */
    public void loadImage(File file, Consumer<Bitmap> loaded) {
        executor.execute(() -> {
            Bitmap bitmap;
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException | RuntimeException e) {
                Log.w("statusmediamanager/load/failed " + file, e);
                bitmap = null;
            }
            Bitmap result = bitmap;
            mainThread.post(() -> loaded.accept(result));
        });
    }
}
