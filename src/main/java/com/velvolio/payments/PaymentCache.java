package com.velvolio.payments;

import com.velvolio.data.payments.PaymentTransaction;

/**
 * Told of the newest state of payment requests for the payment screens; those screens hold no
 * code of their own, so nothing is kept.
 */
public final class PaymentCache {

	public static final PaymentCache INSTANCE = new PaymentCache();

	private PaymentCache() {
	}

	public void notifyUpdated(PaymentTransaction transaction) {
	}
}
