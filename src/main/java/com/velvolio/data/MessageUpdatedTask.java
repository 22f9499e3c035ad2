package com.velvolio.data;

import com.velvolio.protocol.FMessage;

/**
 * Writes a changed message to its row on the store's thread (postUpdate) and tells the observers.
 */
final class MessageUpdatedTask implements Runnable {

    private final MessageStore2 store;
    private final FMessage message;

    MessageUpdatedTask(MessageStore2 store, FMessage message) {
        this.store = store;
        this.message = message;
    }

    @Override
    public void run() {
        if (store.updateMessage(message, message.status)) {
            store.messageNotifier.notifyChanged(message, -1);
        }
    }
}
