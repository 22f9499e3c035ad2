/*
 * Passes each change or deletion notice to every registered observer, in registration order.
 */
package com.velvolio.data;

import com.velvolio.protocol.FMessage;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers that screens register for stored messages. The message store's notifier calls it
 * on the main thread.
 */
public final class MessageObservable {

    public static final MessageObservable INSTANCE = new MessageObservable();

    /**
     * A copy-on-write list lets an observer register or unregister during a callback, while the
     * loop keeps iterating the snapshot it started on.
     */
    private final CopyOnWriteArrayList<MessageObserver> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(MessageObserver observer) {
        // Registering the same observer twice still yields one call per notice.
        observers.addIfAbsent(observer);
    }

    public void unregisterObserver(MessageObserver observer) {
        observers.remove(observer);
    }

    public void notifyMessageChanged(FMessage message, int change) {
        for (MessageObserver observer : observers) {
            observer.onMessageChanged(message, change);
        }
    }

    public void notifyMessagesDeleted(Collection<FMessage> messages, Map<String, Integer> counts) {
        for (MessageObserver observer : observers) {
            observer.onMessagesDeleted(messages, counts);
        }
    }
}
