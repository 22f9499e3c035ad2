package com.velvolio.payments;

import com.velvolio.App;

/**
 * Whether the user's payment account is set up (the app's setting payments_account_set_up).
 */
public final class PaymentAccountState {

	private static volatile PaymentAccountState instance;

	public static PaymentAccountState getInstance() {
		if (instance == null) {
			synchronized (PaymentAccountState.class) {
				if (instance == null) {
					instance = new PaymentAccountState();
				}
			}
		}
		return instance;
	}

	public boolean isComplete() {
		return App.getSettings().getBoolean("payments_account_set_up", false);
	}
}
