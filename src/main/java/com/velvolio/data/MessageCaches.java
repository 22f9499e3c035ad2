package com.velvolio.data;

import com.velvolio.protocol.FMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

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

    /** A deleted message leaves the cache and the pending map. */
    public void invalidate(FMessage.Key key) {
        messageCache.remove(key);
        pendingMessages.remove(key);
    }

    /** The chat's messages leave the cache and the pending map. */
    public void invalidate(String jid) {
        messageCache.removeChat(jid);
        pendingMessages.keySet().removeIf(key -> jid.equals(key.remoteJid));
    }

    public void forEachRecent(Consumer<FMessage> action) {
        for (FMessage message : messageCache.values()) {
            action.accept(message);
        }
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
