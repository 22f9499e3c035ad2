/*
 * Checks Amount.parse over strings and currency scales: trimmed plain digits are padded or trimmed
 * to the scale only when the dropped digits are zeros. Null, empty, negative, exponent,
 * leading-dot, comma and over-precise input give null.
 */
package com.velvolio.data.money;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AmountTest {

	@Test
	public void parsesPlainAmountsAtTheCurrencyScale() {
		Object[][] cases = {
				{"125", 2, "125.00"}, {" 125.5 ", 2, "125.50"}, {"1.500", 2, "1.50"}, {"5.0", 0, "5"},
				{null, 2, null}, {"", 2, null}, {"-5", 2, null}, {"1e3", 2, null}, {".5", 2, null},
				{"1.234", 2, null}, {"5.5", 0, null}, {"12,50", 2, null},
		};
		for (Object[] c : cases) {
			Amount amount = Amount.parse((String) c[0], (Integer) c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], amount == null ? null : amount.value.toPlainString());
		}
	}
}
