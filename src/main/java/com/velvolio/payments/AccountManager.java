package com.velvolio.payments;

import com.velvolio.App;

/**
 * The user's own payment account (the app's setting payments_self_vpa).
 */
public final class AccountManager {

	private static volatile AccountManager instance;

	public static AccountManager getInstance() {
		if (instance == null) {
			synchronized (AccountManager.class) {
				if (instance == null) {
					instance = new AccountManager();
				}
			}
		}
		return instance;
	}

	/** The user's own VPA, or null before the account has one. */
	public String getSelfVpa() {
		return App.getSettings().getString("payments_self_vpa", null);
	}
}
