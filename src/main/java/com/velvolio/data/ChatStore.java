package com.velvolio.data;

import java.util.Map;

/**
 * The chats of the conversation list, by jid; null until the list has been built.
 */
public final class ChatStore {

    private static volatile ChatStore instance;

    public volatile Map<String, ChatEntry> chats;

    private ChatStore() {
    }

    public static ChatStore getInstance() {
        if (instance == null) {
            synchronized (ChatStore.class) {
                if (instance == null) {
                    instance = new ChatStore();
                }
            }
        }
        return instance;
    }
}
