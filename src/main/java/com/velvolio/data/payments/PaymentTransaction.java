package com.velvolio.data.payments;

import android.text.TextUtils;

/**
 * A payment as the pay_transactions table holds it, with the key of the message it belongs to.
 */
public final class PaymentTransaction {

    public String id;
    public String messageRemoteJid;
    public boolean messageFromMe;
    public String messageId;
    public int type;
    public int status;
    public long timestamp;
    /** Who sent the payment's message. */
    public String senderJid;
    /** For a payment answering a request: the key id of the request's message. */
    public String requestMessageId;
    /** Set while the payment service has not confirmed the payment. */
    public PendingTransaction transaction;
    private boolean dirty;

    /** Changed in memory and not yet written with its message. */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean hasTransaction() {
        return transaction != null;
    }

    /** A payment made in answer to a request. */
    public boolean isRequestPayment() {
        return !TextUtils.isEmpty(requestMessageId);
    }

    /** The payment service confirmed the payment: it has its id and nothing pending. */
    public boolean isFulfilled() {
        return !TextUtils.isEmpty(id) && transaction == null;
    }
}
