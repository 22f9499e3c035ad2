/*
 * Tests UpiUri, which parses tag-length-value payloads: each field is a two-digit id, a two-digit
 * length and the value, so "5903Tea" is field 59 holding "Tea". The payload ends with "6304" and a
 * four-digit hex CRC computed over everything before it, that tail included, which `withCrc`
 * appends. Nested templates such as 27 and 62 are read into their own maps.
 */
package com.velvolio.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Locale;

public class UpiUriTest {

	private static String withCrc(String body) {
		return body + "6304" + String.format(Locale.ROOT, "%04x", UpiUri.crc(body + "6304"));
	}

	@Test
	public void readsTheFieldsAndTheFirstAccountTemplate() {
		UpiUri uri = new UpiUri(withCrc("000201" + "2715" + "0111b@s.example" + "3008" + "0104c@sx"
				+ "5405" + "10.50" + "5903" + "Tea" + "6212" + "0103r-1" + "0201/"));
		assertEquals("10.50", uri.topLevelFields.get("54"));
		assertEquals("Tea", uri.topLevelFields.get("59"));
		assertEquals("b@s.example", uri.payeeFields.get("01"));
		assertEquals("r-1", uri.referenceFields.get("01"));
		assertEquals("/", uri.referenceFields.get("02"));
		// Without a payee template, payeeFields stays empty.
		assertTrue(new UpiUri(withCrc("000201" + "5903Tea")).payeeFields.isEmpty());
	}

	@Test
	public void refusesMalformedPayloads() {
		String body = "000201" + "5903Tea";
		// Each case must fail with a message containing its keyword; the bare body has no CRC
		// field, and the last case flips one CRC bit.
		String[][] cases = {
				{"upi-ish://pay?pa=a@b", "indicator"},
				{withCrc("0002015A02ab"), "header"},
				{withCrc("0002015902a"), "header"},
				{withCrc("0002015999Tea"), "past the end"},
				{withCrc("0002015902ab5902cd"), "repeated"},
				{withCrc("00020126070105a@b"), "past the end"},
				{body, "CRC"},
				{body + "6304" + String.format("%04X", UpiUri.crc(body + "6304") ^ 1), "CRC"},
		};
		for (String[] c : cases) {
			try {
				new UpiUri(c[0]);
				fail(c[0]);
			} catch (IllegalArgumentException e) {
				assertTrue(c[0] + ": " + e.getMessage(), e.getMessage().contains(c[1]));
			}
		}
	}
}
