package com.ims.velvolio;

import com.velvolio.App;

/**
 * Stands in for the hooks of an installed mod: imsHideStatus() answers from the app setting
 * "ims_hide_status", true unless it is set to false.
 */
public final class ims {

	private ims() {
	}

	public static boolean imsHideStatus() {
		return App.getSettings().getBoolean("ims_hide_status", true);
	}
}
