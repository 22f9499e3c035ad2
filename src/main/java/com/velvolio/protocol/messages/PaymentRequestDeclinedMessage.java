package com.velvolio.protocol.messages;

import com.velvolio.protocol.FMessage;

/** Tells that a payment request was declined. */
public class PaymentRequestDeclinedMessage extends FMessage {

    public PaymentRequestDeclinedMessage(Key key, long timestamp, byte mediaWaType) {
        super(key, timestamp, mediaWaType);
    }
}
