package com.velvolio.payments;

import com.velvolio.data.payments.PaymentTransaction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The newest known state of payment requests, by the key id of the request's message, for the
 * payment screens to read without the database.
 */
public final class PaymentCache {

	public static final PaymentCache INSTANCE = new PaymentCache();

	public final Map<String, PaymentTransaction> byMessageId = new ConcurrentHashMap<>();

	private PaymentCache() {
	}

	public void notifyUpdated(PaymentTransaction transaction) {
		if (transaction != null && transaction.messageId != null) {
			byMessageId.put(transaction.messageId, transaction);
		}
	}
}
