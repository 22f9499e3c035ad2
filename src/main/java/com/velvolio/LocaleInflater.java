package com.velvolio;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates layouts laid out in the writing direction of the app's locale.
 */
public final class LocaleInflater {

	private LocaleInflater() {
	}

	public static View inflate(LocaleStrings strings, LayoutInflater inflater, int layout, ViewGroup root, boolean attachToRoot) {
		View view = inflater.inflate(layout, root, attachToRoot);
		view.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(strings.locale));
		return view;
	}
}
