package com.velvolio.data.payments;

/**
 * A payment the payment service has not confirmed yet, known by the temporary id it was sent
 * under (tmp_transactions).
 */
public final class PendingTransaction {

    private final String tmpId;

    public PendingTransaction(String tmpId) {
        this.tmpId = tmpId;
    }

    public String getTmpId() {
        return tmpId;
    }
}
