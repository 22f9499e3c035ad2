package app.shared.common.util;

import android.app.Activity;

import java.math.BigDecimal;

/**
 * Small helpers of the app's screens.
 */
public final class CommonUtils {

	private CommonUtils() {
	}

	/** Shows the activity's managed dialog of that id (built by its onCreateDialog). */
	@SuppressWarnings("deprecation")
	public static void showDialog(Activity activity, int id) {
		activity.showDialog(id);
	}

	/** The decimal number in text, or defaultValue when text is not one. */
	public static double parseNumber(String text, double defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return new BigDecimal(text.trim()).doubleValue();
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
