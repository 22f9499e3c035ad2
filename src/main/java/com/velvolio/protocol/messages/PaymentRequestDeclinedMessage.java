package com.velvolio.protocol.messages;

import com.velvolio.protocol.FMessage;

/** Tells that a payment request was declined. */
public class PaymentRequestDeclinedMessage extends FMessage {

    /** The key id of the request's message. */
    public String requestMessageId;

    public PaymentRequestDeclinedMessage(Key key, long timestamp, byte mediaWaType) {
        super(key, timestamp, mediaWaType);
    }
}
