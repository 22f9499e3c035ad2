package com.velvolio.payments;

/**
 * The app's payments.
 */
public final class PaymentManager {

	private static volatile PaymentManager instance;

	public static PaymentManager getInstance() {
		if (instance == null) {
			synchronized (PaymentManager.class) {
				if (instance == null) {
					instance = new PaymentManager();
				}
			}
		}
		return instance;
	}
}
