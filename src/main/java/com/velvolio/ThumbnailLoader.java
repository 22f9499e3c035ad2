package com.velvolio;

/**
 * Loads the thumbnails of messages; the status screen only hands it on.
 */
public final class ThumbnailLoader {

    private static volatile ThumbnailLoader instance;

    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            synchronized (ThumbnailLoader.class) {
                if (instance == null) {
                    instance = new ThumbnailLoader();
                }
            }
        }
        return instance;
    }
}
