package com.velvolio.data;

import com.velvolio.protocol.FMessage;

/**
 * The media streaming data of messages (media_streaming_sidecar), one row per message key.
 */
public final class MessageKeyStore {

    private static volatile MessageKeyStore instance;

    private final MessagesDatabase db;

    private MessageKeyStore(MessagesDatabase db) {
        this.db = db;
    }

    public static MessageKeyStore getInstance() {
        if (instance == null) {
            synchronized (MessageKeyStore.class) {
                if (instance == null) {
                    instance = new MessageKeyStore(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    /** Keeps data for the message in place of what it had; null data removes it. */
    public void save(byte[] data, FMessage.Key key) {
        db.replaceKeyRow("media_streaming_sidecar", "sidecar", data, key);
    }
}
