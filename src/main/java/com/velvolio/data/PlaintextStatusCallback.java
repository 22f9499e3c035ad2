package com.velvolio.data;

import com.velvolio.protocol.FMessage;

/**
 * The chat of a message stored with its origin (addMessage) had no rows and turned out to have no marker: it gets one.
 */
final class PlaintextStatusCallback implements Runnable {

    private final MessageStore2 store;
    private final FMessage message;

    PlaintextStatusCallback(MessageStore2 store, FMessage message) {
        this.store = store;
        this.message = message;
    }

    @Override
    public void run() {
        store.addPlaintextDisabledMessage(message.key.remoteJid);
    }
}
