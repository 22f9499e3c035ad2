package com.velvolio.data;

import com.velvolio.data.payments.PaymentTransaction;

/**
 * On the main thread: the new state of a request whose message is hidden reaches the payment cache.
 */
final class PaymentInfoHandledTask implements Runnable {

    private final MessageStore2 store;
    private final PaymentTransaction request;

    PaymentInfoHandledTask(MessageStore2 store, PaymentTransaction request) {
        this.store = store;
        this.request = request;
    }

    @Override
    public void run() {
        store.paymentCache.notifyUpdated(request);
    }
}
