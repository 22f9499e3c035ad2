/*
 * Turns a declined or cancelled payment-request message into a server send of the matching type.
 * The send carries the message's chat jid, its id, its sender resource, its timestamp and the id
 * of the request it answers. Both public overloads go through one private send that logs first and
 * then sends.
 */
package com.velvolio.payments;

import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.messages.PaymentRequestCancelledMessage;
import com.velvolio.protocol.messages.PaymentRequestDeclinedMessage;
import com.velvolio.server.MessagingServer;
import com.velvolio.util.Log;

/**
 * Sends the user's answers to payment requests to the messaging server.
 */
public final class PaymentMessageSender {

	private static volatile PaymentMessageSender instance;

	private final MessagingServer server;

	/**
	 * Private, so the only instance is the one getInstance builds with the app's messaging server.
	 */
	private PaymentMessageSender(MessagingServer server) {
		this.server = server;
	}

	public static PaymentMessageSender getInstance() {
		if (instance == null) {
			synchronized (PaymentMessageSender.class) {
				if (instance == null) {
					instance = new PaymentMessageSender(MessagingServer.getInstance());
				}
			}
		}
		return instance;
	}

	public void send(PaymentRequestDeclinedMessage message) {
		send("payment-request-decline", message, message.requestMessageId);
	}

	public void send(PaymentRequestCancelledMessage message) {
		send("payment-request-cancel", message, message.requestMessageId);
	}

	private void send(String type, FMessage message, String requestId) {
		Log.i("paymentmessagesender/send " + type + " " + message.key + " request:" + requestId);
		// After the type, arguments come in name and value pairs; request_id ties this answer to
		// the request message it declines or cancels.
		server.send(type, "jid", message.key.remoteJid, "id", message.key.id, "request_id", requestId, "participant", message.remoteResource, "timestamp", message.timestamp);
	}
}
