package com.velvolio.protocol.messages;

import com.velvolio.protocol.FMessage;

/** Tells that a payment request was cancelled. */
public class PaymentRequestCancelledMessage extends FMessage {

    public PaymentRequestCancelledMessage(Key key, long timestamp, byte mediaWaType) {
        super(key, timestamp, mediaWaType);
    }
}
