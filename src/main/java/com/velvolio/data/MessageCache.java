package com.velvolio.data;

import com.velvolio.protocol.FMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages read or added lately, by key, so that one key has one shared instance. Holds the
 * most recently used messages up to a fixed count.
 */
public final class MessageCache {

    private static final int SIZE = 1000;

    private final Map<FMessage.Key, FMessage> messages = new LinkedHashMap<FMessage.Key, FMessage>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<FMessage.Key, FMessage> eldest) {
            return size() > SIZE;
        }
    };

    public synchronized FMessage get(FMessage.Key key) {
        return messages.get(key);
    }

    public synchronized void put(FMessage.Key key, FMessage message) {
        messages.put(key, message);
    }

    public synchronized void remove(FMessage.Key key) {
        messages.remove(key);
    }

    /** Drops every message of the chat. */
    public synchronized void removeChat(String jid) {
        messages.keySet().removeIf(key -> jid.equals(key.remoteJid));
    }

    public synchronized List<FMessage> values() {
        return new ArrayList<>(messages.values());
    }
}
