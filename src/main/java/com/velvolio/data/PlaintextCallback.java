package com.velvolio.data;

import com.velvolio.protocol.FMessage;

/**
 * A stored message's chat had no rows and turned out to have no marker: it gets one.
 */
final class PlaintextCallback implements Runnable {

    private final MessageStore2 store;
    private final FMessage message;

    PlaintextCallback(MessageStore2 store, FMessage message) {
        this.store = store;
        this.message = message;
    }

    @Override
    public void run() {
        store.addPlaintextDisabledMessage(message.key.remoteJid);
    }
}
