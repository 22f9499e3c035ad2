package com.velvolio.data.money;

import java.math.BigDecimal;

/**
 * An amount of money in the units of its currency.
 */
public final class Amount {

	public final BigDecimal value;

	public Amount(BigDecimal value) {
		this.value = value;
	}

	/**
	 * The amount written in text ("125", "125.5"), at the currency's fraction scale; null when the
	 * text is not a plain non-negative number or has more decimals than the currency.
	 */
	public static Amount parse(String text, int fractionScale) {
		if (text == null || !text.trim().matches("[0-9]+(\\.[0-9]+)?")) {
			return null;
		}
		BigDecimal value = new BigDecimal(text.trim());
		if (value.stripTrailingZeros().scale() > fractionScale) {
			return null;
		}
		return new Amount(value.setScale(fractionScale));
	}
}
