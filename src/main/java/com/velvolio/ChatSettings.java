package com.velvolio;

/**
 * The chats' settings; the status screen only hands it on.
 */
public final class ChatSettings {

    private static volatile ChatSettings instance;

    public static ChatSettings getInstance() {
        if (instance == null) {
            synchronized (ChatSettings.class) {
                if (instance == null) {
                    instance = new ChatSettings();
                }
            }
        }
        return instance;
    }
}
