package com.velvolio.data;

import com.velvolio.protocol.FMessage;

/**
 * On the main thread: a declined or cancelled request's new state reaches the payment cache.
 */
final class PaymentRequestHandledTask implements Runnable {

    private final MessageStore2 store;
    private final FMessage request;

    PaymentRequestHandledTask(MessageStore2 store, FMessage request) {
        this.store = store;
        this.request = request;
    }

    @Override
    public void run() {
        store.paymentCache.notifyUpdated(request.paymentTransaction);
    }
}
