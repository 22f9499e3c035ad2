package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stands in for the support library's context helper in its shortened form: a(context, id) a drawable, c(context, id) a colour, handed on to the served ContextCompat. */
public final class b_2 {

	private b_2() {
	}

	public static Drawable a(Context context, int id) {
		return ContextCompat.getDrawable(context, id);
	}

	public static int c(Context context, int id) {
		return ContextCompat.getColor(context, id);
	}
}
