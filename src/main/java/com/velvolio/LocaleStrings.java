package com.velvolio;

import android.content.Context;

import java.util.Locale;

/**
 * The app's texts in the app's locale.
 */
public final class LocaleStrings {

	public final Locale locale;

	private final Context context;

	public LocaleStrings(Context context) {
		this.context = context;
		this.locale = context.getResources().getConfiguration().getLocales().get(0);
	}

	public String getString(int id) {
		return context.getString(id);
	}

	public String getFormattedString(int id, Object[] args) {
		return context.getString(id, args);
	}

	/** The same as getFormattedString, in the form the live location screen calls it. */
	public String getString(int id, Object[] args) {
		return getFormattedString(id, args);
	}

	public String getQuantityString(int id, int quantity, Object[] args) {
		return context.getResources().getQuantityString(id, quantity, args);
	}
}
