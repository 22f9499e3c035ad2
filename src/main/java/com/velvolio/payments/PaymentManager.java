package com.velvolio.payments;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's payments.
 */
public final class PaymentManager {

	private static volatile PaymentManager instance;

	/** Runs payment work off the main thread, one task after another. */
	public final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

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
