package com.velvolio;

/**
 * The media of messages kept in memory; the message store and the status screen only hold it.
 */
public final class MediaCache {

    public static final MediaCache INSTANCE = new MediaCache();

    private MediaCache() {
    }

    public static MediaCache getInstance() {
        return INSTANCE;
    }
}
