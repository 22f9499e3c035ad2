/*
 * Checks VpaValidator.isValid against a table of inputs, each paired with its expected boolean.
 */
package com.velvolio.payments.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VpaValidatorTest {

	@Test
	public void checksTheHandleAndTheProvider() {
		Object[][] cases = {
				{"shop@okbank", true}, {"a.b-c_9@s.example.net", true}, {"SHOP@OKBANK", true},
				{null, false}, {"", false}, {"shop", false}, {"@okbank", false}, {"a@okbank", false},
				{"shop@b", false}, {"sh op@okbank", false}, {"shop@@okbank", false}, {"shop@9bank", false},
		};
		for (Object[] c : cases) {
			// String.valueOf labels each failure with its input, giving "null" for the null case.
			assertEquals(String.valueOf(c[0]), c[1], VpaValidator.isValid((String) c[0]));
		}
	}
}
