package com.velvolio.data.payments;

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
}
