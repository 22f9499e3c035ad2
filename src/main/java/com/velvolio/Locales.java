package com.velvolio;

import java.util.Locale;

/**
 * The locale numbers and amounts are written in.
 */
public final class Locales {

	private Locales() {
	}

	/** The given app locale, or the device's when the app has none. */
	public static Locale resolve(Locale locale) {
		return locale != null ? locale : Locale.getDefault();
	}
}
