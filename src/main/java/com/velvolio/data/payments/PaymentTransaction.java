package com.velvolio.data.payments;

import android.text.TextUtils;

import com.velvolio.data.money.Amount;
import com.velvolio.payments.Currency;

/**
 * A payment as the pay_transactions table holds it, with the key of the message it belongs to.
 * Types: 1 a payment, 2 a request for money, 10 a refund, 20 a payment to a merchant. Statuses:
 * a request's 11-18 (12 waiting, 13 and 18 cancelled, 15 declined, 16 expired, 17 paid), a
 * received payment's 101-110 (102 waiting for the user's account), a sent payment's 401-412 (401
 * sending, 402 waiting for the receiver's account, 405 at the bank, 406 and 407 failed with an
 * error code, 408 expired).
 */
public final class PaymentTransaction {

    /** What a waiting payment keeps: when it expires and the status it had before. */
    public static final class ExtraData {
        private final long expiry;
        private final int previousStatus;

        public ExtraData(long expiry, int previousStatus) {
            this.expiry = expiry;
            this.previousStatus = previousStatus;
        }

        public long getExpiry() {
            return expiry;
        }

        public int getPreviousStatus() {
            return previousStatus;
        }
    }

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
    public PendingTransaction pendingTransaction;
    /** Who pays and who gets the money; for a request, the receiver is the one who asked. */
    public String payerJid;
    public String receiverJid;
    public Amount amount;
    public Currency currency;
    /** The payment service's error code of a failed payment, or null. */
    public String errorCode;
    public ExtraData extraData;
    /** The id of the payment this one is linked to (a request's payment), or null. */
    public String linkedTransactionId;
    private boolean dirty;

    /** Changed in memory and not yet written with its message. */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean hasTransaction() {
        return pendingTransaction != null;
    }

    /** A payment made in answer to a request. */
    public boolean isRequestPayment() {
        return !TextUtils.isEmpty(requestMessageId);
    }

    /** The payment service confirmed the payment: it has its id and nothing pending. */
    public boolean isFulfilled() {
        return !TextUtils.isEmpty(id) && pendingTransaction == null;
    }

    /** No payment, or one the app cannot show: it has no amount or currency. */
    public static boolean isInvalid(PaymentTransaction transaction) {
        return transaction == null || transaction.amount == null || transaction.currency == null;
    }

    /** Someone else sent its message. */
    public boolean isIncoming() {
        return !messageFromMe;
    }

    public boolean isRequest() {
        return type == 2;
    }

    /** Still waiting for the payer, the bank or an account. */
    public boolean isPending() {
        return status == 12 || status == 102 || status == 401 || status == 402 || status == 405;
    }
}
