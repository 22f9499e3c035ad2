package com.velvolio.data;

import com.velvolio.protocol.FMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one holder of the message cache and of the outgoing messages not yet delivered, shared by the
 * stores that read and write messages.
 */
public final class MessageCaches {

    private static volatile MessageCaches instance;

    public final MessageCache messageCache = new MessageCache();
    public final Map<FMessage.Key, FMessage> pendingMessages = new ConcurrentHashMap<>();

    private MessageCaches() {
    }

    public static MessageCaches getInstance() {
        if (instance == null) {
            synchronized (MessageCaches.class) {
                if (instance == null) {
                    instance = new MessageCaches();
                }
            }
        }
        return instance;
    }
}
