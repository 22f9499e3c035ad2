/*
 * Holds one process-wide Currency for Indian rupees, built once with the JDK's decimals for that
 * code.
 */
package com.velvolio.payments;

/**
 * The currency payments are made in.
 */
public final class CurrencyManager {

	private static volatile CurrencyManager instance;

	public static CurrencyManager getInstance() {
		if (instance == null) {
			synchronized (CurrencyManager.class) {
				if (instance == null) {
					instance = new CurrencyManager();
				}
			}
		}
		return instance;
	}

	/**
	 * forCode gives INR its default fraction digits, which is 2.
	 */
	private final Currency currency = Currency.forCode("INR");

	public Currency getCurrency() {
		return currency;
	}
}
