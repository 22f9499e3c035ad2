package com.velvolio.data;

import com.velvolio.protocol.FMessage;

import java.util.concurrent.CountDownLatch;

/**
 * Hands a message to the dispatcher on the main thread for a caller that waits on done.
 */
final class DispatchTask implements Runnable {

    private final MessageStore2 store;
    private final FMessage message;
    private final int origin;
    private final CountDownLatch done;

    DispatchTask(MessageStore2 store, FMessage message, int origin, CountDownLatch done) {
        this.store = store;
        this.message = message;
        this.origin = origin;
        this.done = done;
    }

    @Override
    public void run() {
        try {
            store.messageDispatcher.dispatch(message, origin);
        } finally {
            done.countDown();
        }
    }
}
