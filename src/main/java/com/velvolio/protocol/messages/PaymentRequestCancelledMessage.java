package com.velvolio.protocol.messages;

import com.velvolio.protocol.FMessage;

/** Tells that a payment request was cancelled. */
public class PaymentRequestCancelledMessage extends FMessage {

    /** The key id of the request's message. */
    public String requestMessageId;

    public PaymentRequestCancelledMessage(Key key, long timestamp, byte mediaWaType) {
        super(key, timestamp, mediaWaType);
    }
}
