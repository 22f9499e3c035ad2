package com.velvolio;

/**
 * Where media files of messages are kept; the status screen only hands it on.
 */
public final class MediaFileStore {

    private static volatile MediaFileStore instance;

    public static MediaFileStore getInstance() {
        if (instance == null) {
            synchronized (MediaFileStore.class) {
                if (instance == null) {
                    instance = new MediaFileStore();
                }
            }
        }
        return instance;
    }
}
