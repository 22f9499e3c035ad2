package com.velvolio.media;

/**
 * Makes the media parts of messages; the status screen only hands it on.
 */
public final class MediaFactory {

    private static volatile MediaFactory instance;

    public static MediaFactory getInstance() {
        if (instance == null) {
            synchronized (MediaFactory.class) {
                if (instance == null) {
                    instance = new MediaFactory();
                }
            }
        }
        return instance;
    }
}
