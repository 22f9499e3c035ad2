package com.velvolio;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.velvolio.core.AppContext;

import java.util.Locale;

/**
 * The app's texts in the app's locale.
 */
public final class LocaleStrings {

	public final Locale locale;

	private final Context context;

	private static volatile LocaleStrings instance;

	/** The app's texts for the classes that are not handed them. */
	public static LocaleStrings getInstance() {
		if (instance == null) {
			synchronized (LocaleStrings.class) {
				if (instance == null) {
					instance = new LocaleStrings(AppContext.INSTANCE.context);
				}
			}
		}
		return instance;
	}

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

	/** The locale is written right to left. */
	public boolean isRtl() {
		return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
	}
}
