package com.velvolio.payments;

import com.velvolio.data.PaymentTransactionStore;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's payments.
 */
public final class PaymentManager {

	private static volatile PaymentManager instance;

	/** Runs payment work off the main thread, one task after another. */
	public final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

	public final PaymentTransactionStore transactionStore = PaymentTransactionStore.getInstance();

	private final CountryConfig countryConfig = new CountryConfig();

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

	/** The screens, error codes and names of the country the user pays in. */
	public CountryConfig getCountryConfig() {
		return countryConfig;
	}
}
