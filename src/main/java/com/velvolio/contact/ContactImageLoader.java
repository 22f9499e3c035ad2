package com.velvolio.contact;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.velvolio.core.AppContext;

/**
 * Loads the pictures shown for contacts and payees.
 */
public final class ContactImageLoader {

	private static volatile ContactImageLoader instance;

	public static ContactImageLoader getInstance() {
		if (instance == null) {
			synchronized (ContactImageLoader.class) {
				if (instance == null) {
					instance = new ContactImageLoader();
				}
			}
		}
		return instance;
	}

	/** Draws the picture resource into a bitmap of its own size. */
	public Bitmap loadBitmap(int resId) {
		Drawable drawable = AppContext.INSTANCE.context.getDrawable(resId);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
