package com.velvolio;

/**
 * The media settings; the status screen only hands it on.
 */
public final class MediaPrefs {

    private static volatile MediaPrefs instance;

    public static MediaPrefs getInstance() {
        if (instance == null) {
            synchronized (MediaPrefs.class) {
                if (instance == null) {
                    instance = new MediaPrefs();
                }
            }
        }
        return instance;
    }
}
