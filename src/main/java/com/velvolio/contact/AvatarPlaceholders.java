package com.velvolio.contact;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.velvolio.core.AppContext;
import com.velvolio.data.Contact;

/**
 * The pictures shown for contacts without a photo.
 */
public final class AvatarPlaceholders {

	private static volatile AvatarPlaceholders instance;

	public static AvatarPlaceholders getInstance() {
		if (instance == null) {
			synchronized (AvatarPlaceholders.class) {
				if (instance == null) {
					instance = new AvatarPlaceholders();
				}
			}
		}
		return instance;
	}

	/** The drawable resource as a size px square with corners of the radius. */
	public Bitmap create(int resId, int size, float radius) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (radius > 0) {
			Path clip = new Path();
			clip.addRoundRect(0, 0, size, size, radius, radius, Path.Direction.CW);
			canvas.clipPath(clip);
		}
		Drawable drawable = AppContext.INSTANCE.context.getDrawable(resId);
		drawable.setBounds(0, 0, size, size);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The placeholder of a contact, at the placeholder's own size. */
	public Bitmap getDefault(Contact contact) {
		return ContactImageLoader.getInstance().loadBitmap(android.arch.lifecycle.a_2.a_3.H);
	}
}
