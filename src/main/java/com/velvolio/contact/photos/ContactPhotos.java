package com.velvolio.contact.photos;

import android.content.Context;

/**
 * Hands out the contact photo loaders of the screens.
 */
public final class ContactPhotos {

	private static volatile ContactPhotos instance;

	public static ContactPhotos getInstance() {
		if (instance == null) {
			synchronized (ContactPhotos.class) {
				if (instance == null) {
					instance = new ContactPhotos();
				}
			}
		}
		return instance;
	}

	public Loader createLoader(Context context) {
		return new Loader(context);
	}

	/** A screen's photo loader; destroy() lets go of the screen. */
	public static final class Loader {

		private Context context;

		Loader(Context context) {
			this.context = context;
		}

		public void destroy() {
			context = null;
		}
	}
}
