/*
 * Builds the user's answers to payment requests. Each method makes a message from the user
 * (fromMe) in chat jid under a new id, with media_wa_type 0, the request's message id and
 * participant as remoteResource. One shared instance is made on first use.
 */
package com.velvolio.protocol;

import com.velvolio.protocol.messages.PaymentRequestCancelledMessage;
import com.velvolio.protocol.messages.PaymentRequestDeclinedMessage;

/**
 * Builds the user's answers to payment requests: a decline of someone's request, a cancel of the
 * user's own. participant is the request's sender in a group.
 */
public final class PaymentMessageBuilder {

    /**
     * Declared volatile so the double-checked locking below doesn't hand another thread a
     * half-built instance.
     */
    private static volatile PaymentMessageBuilder instance;

    public static PaymentMessageBuilder getInstance() {
        if (instance == null) {
            synchronized (PaymentMessageBuilder.class) {
                if (instance == null) {
                    instance = new PaymentMessageBuilder();
                }
            }
        }
        return instance;
    }

    public PaymentRequestDeclinedMessage buildDeclineRequest(String jid, long timestamp, String requestId, String participant) {
        // A new id on each call, so declining the same request twice gives two separate messages.
        PaymentRequestDeclinedMessage message = new PaymentRequestDeclinedMessage(new FMessage.Key(jid, true, MessageFactory.newId()), timestamp, (byte) 0);
        message.requestMessageId = requestId;
        message.remoteResource = participant;
        return message;
    }

    public PaymentRequestCancelledMessage buildCancelRequest(String jid, long timestamp, String requestId, String participant) {
        PaymentRequestCancelledMessage message = new PaymentRequestCancelledMessage(new FMessage.Key(jid, true, MessageFactory.newId()), timestamp, (byte) 0);
        message.requestMessageId = requestId;
        message.remoteResource = participant;
        return message;
    }
}
