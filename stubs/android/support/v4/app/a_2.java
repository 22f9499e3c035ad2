package android.support.v4.app;

import android.app.Activity;

/** Stands in for the support library's activity helper in its shortened form: a(activity) has the options menu built again. */
public final class a_2 {

	private a_2() {
	}

	public static void a(Activity activity) {
		activity.invalidateOptionsMenu();
	}
}
