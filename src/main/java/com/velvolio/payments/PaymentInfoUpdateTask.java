/*
 * When run, sends one payment-status message to the messaging server carrying the transaction's
 * id, chat jid, message key id, status and timestamp.
 */
package com.velvolio.payments;

import com.velvolio.data.payments.PaymentTransaction;
import com.velvolio.server.MessagingServer;

/**
 * Tells the server a payment request's new status, off the main thread.
 */
public final class PaymentInfoUpdateTask implements Runnable {

	private final PaymentManager manager;
	private final PaymentTransaction transaction;

	public PaymentInfoUpdateTask(PaymentManager manager, PaymentTransaction transaction) {
		this.manager = manager;
		this.transaction = transaction;
	}

	@Override
	public void run() {
		// Arguments after the type come in name and value pairs; the transaction's fields are read
		// when run executes, not when the task is made.
		MessagingServer.getInstance().send("payment-status", "id", transaction.id, "jid", transaction.messageRemoteJid,
				"key_id", transaction.messageId, "status", transaction.status, "timestamp", transaction.timestamp);
	}
}
