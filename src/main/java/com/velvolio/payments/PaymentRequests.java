package com.velvolio.payments;

/**
 * The payment requests of the app; the message store only holds it.
 */
public final class PaymentRequests {

	private static volatile PaymentRequests instance;

	public static PaymentRequests getInstance() {
		if (instance == null) {
			synchronized (PaymentRequests.class) {
				if (instance == null) {
					instance = new PaymentRequests();
				}
			}
		}
		return instance;
	}
}
