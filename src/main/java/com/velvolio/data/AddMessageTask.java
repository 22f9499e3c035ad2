/*
 * Carries a message and its origin code to MessageStore2.addMessage when run, so the add happens
 * on whichever thread runs the task.
 */
package com.velvolio.data;

import com.velvolio.protocol.FMessage;

/**
 * Stores a message posted to the store's thread (postMessage).
 */
final class AddMessageTask implements Runnable {

    private final MessageStore2 store;
    private final FMessage message;
    private final int origin;

    AddMessageTask(MessageStore2 store, FMessage message, int origin) {
        this.store = store;
        this.message = message;
        this.origin = origin;
    }

    @Override
    public void run() {
        store.addMessage(message, origin);
    }
}
