package com.velvolio.media.download;

/**
 * Downloads the media of messages; the status screen only hands it on.
 */
public final class MediaDownloadManager {

    private static volatile MediaDownloadManager instance;

    public static MediaDownloadManager getInstance() {
        if (instance == null) {
            synchronized (MediaDownloadManager.class) {
                if (instance == null) {
                    instance = new MediaDownloadManager();
                }
            }
        }
        return instance;
    }
}
