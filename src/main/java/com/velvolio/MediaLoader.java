package com.velvolio;

/**
 * Loads the media of messages; the status screen only hands it on.
 */
public final class MediaLoader {

    private static volatile MediaLoader instance;

    public static MediaLoader getInstance() {
        if (instance == null) {
            synchronized (MediaLoader.class) {
                if (instance == null) {
                    instance = new MediaLoader();
                }
            }
        }
        return instance;
    }
}
