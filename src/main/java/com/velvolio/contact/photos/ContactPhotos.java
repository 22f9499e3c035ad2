package com.velvolio.contact.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.LruCache;
import android.widget.ImageView;

import com.velvolio.contact.AvatarPlaceholders;
import com.velvolio.core.AppContext;
import com.velvolio.data.Contact;

import java.io.File;
import java.util.List;

/**
 * Hands out the contact photo loaders of the screens. A contact's photo is the file
 * avatars/JID.png in the app's files.
 */
public final class ContactPhotos {

	private static volatile ContactPhotos instance;

	private final LruCache<String, Bitmap> cache = new LruCache<>(64);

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

	/**
	 * The contact's photo as a size px square with corners of the radius, or null without a
	 * photo; cached keeps it for the next call.
	 */
	public Bitmap loadBitmap(Contact contact, int size, float radius, boolean cached) {
		String key = contact.jid + "/" + size + "/" + radius;
		Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			Bitmap photo = BitmapFactory.decodeFile(new File(AppContext.INSTANCE.context.getFilesDir(), "avatars/" + contact.jid + ".png").getPath());
			if (photo == null) {
				return null;
			}
			bitmap = round(Bitmap.createScaledBitmap(photo, size, size, true), radius);
			if (cached) {
				cache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/** Up to four pictures side by side in one square: two halves, or a half and two quarters, or four quarters. */
	public static Bitmap combine(List<Bitmap> bitmaps, float radius) {
		int size = bitmaps.get(0).getWidth();
		int half = size / 2;
		Bitmap combined = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(combined);
		int count = Math.min(bitmaps.size(), 4);
		for (int i = 0; i < count; i++) {
			boolean fullHeight = count == 2 || (count == 3 && i == 0);
			int left = i == 0 || (count == 4 && i == 2) ? 0 : half;
			int top = i <= 1 ? 0 : half;
			canvas.drawBitmap(bitmaps.get(i), null, new Rect(left, top, left + half, fullHeight ? size : top + half), null);
		}
		return radius <= 0 ? combined : round(combined, radius);
	}

	/** The square bitmap in a new one of its size, with corners of the radius. */
	private static Bitmap round(Bitmap square, float radius) {
		int size = square.getWidth();
		Bitmap rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(rounded).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
		return rounded;
	}

	/** A screen's photo loader; destroy() lets go of the screen. */
	public static final class Loader {

		private Context context;

		Loader(Context context) {
			this.context = context;
		}

		/** Shows the contact's photo in the view, round or square, or the placeholder without one. */
		public void display(Contact contact, ImageView view, boolean round) {
			if (context == null) {
				return;
			}
			int size = Math.max(1, view.getLayoutParams().width);
			Bitmap photo = getInstance().loadBitmap(contact, size, round ? size / 2f : 0f, true);
			view.setImageBitmap(photo != null ? photo : AvatarPlaceholders.getInstance().getDefault(contact));
		}

		public void destroy() {
			context = null;
		}
	}
}
