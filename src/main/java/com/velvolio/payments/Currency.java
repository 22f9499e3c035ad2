package com.velvolio.payments;

/**
 * A payment currency: its ISO 4217 code and the number of decimals its amounts have.
 */
public final class Currency {

	public final String code;
	public final int fractionScale;

	public Currency(String code, int fractionScale) {
		this.code = code;
		this.fractionScale = fractionScale;
	}
}
