package com.velvolio.data;

/**
 * Updates chats for the other stores; the message store only holds it.
 */
public final class ChatUpdater {

    private static volatile ChatUpdater instance;

    public static ChatUpdater getInstance() {
        if (instance == null) {
            synchronized (ChatUpdater.class) {
                if (instance == null) {
                    instance = new ChatUpdater();
                }
            }
        }
        return instance;
    }
}
