package com.velvolio;

/**
 * Plays the audio and video of messages; the status screen only hands it on.
 */
public final class MediaPlaybackManager {

    private static volatile MediaPlaybackManager instance;

    public static MediaPlaybackManager getInstance() {
        if (instance == null) {
            synchronized (MediaPlaybackManager.class) {
                if (instance == null) {
                    instance = new MediaPlaybackManager();
                }
            }
        }
        return instance;
    }
}
