package com.velvolio.payments.util;

import java.util.regex.Pattern;

/**
 * Checks the form of a virtual payment address: a handle, "@" and the payment provider's name.
 */
public final class VpaValidator {

	private static final Pattern VPA = Pattern.compile("[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9.-]{1,63}");

	private VpaValidator() {
	}

	public static boolean isValid(String vpa) {
		return vpa != null && VPA.matcher(vpa).matches();
	}
}
