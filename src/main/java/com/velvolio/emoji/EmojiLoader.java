package com.velvolio.emoji;

/**
 * Loads the emoji images; the status screen only hands it on.
 */
public final class EmojiLoader {

    private static volatile EmojiLoader instance;

    public static EmojiLoader getInstance() {
        if (instance == null) {
            synchronized (EmojiLoader.class) {
                if (instance == null) {
                    instance = new EmojiLoader();
                }
            }
        }
        return instance;
    }
}
