package com.velvolio.payments;

import com.velvolio.App;

/**
 * Whether payments are on for this app (the app's setting payments_enabled).
 */
public final class PaymentFeatureFlags {

	private static volatile PaymentFeatureFlags instance;

	public static PaymentFeatureFlags getInstance() {
		if (instance == null) {
			synchronized (PaymentFeatureFlags.class) {
				if (instance == null) {
					instance = new PaymentFeatureFlags();
				}
			}
		}
		return instance;
	}

	public boolean isEnabled() {
		return App.getSettings().getBoolean("payments_enabled", false);
	}
}
