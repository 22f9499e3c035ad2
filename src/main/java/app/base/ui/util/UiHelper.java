package app.base.ui.util;

import android.app.Activity;
import android.text.format.DateUtils;

import com.velvolio.LocaleStrings;

import java.text.DateFormat;

/**
 * Plural ids and formatting of the base UI.
 */
public final class UiHelper {

	public static final int usersJoinedPlural = com.velvolio.R.plurals.users_joined;
	public static final int selectedUsersPlural = com.velvolio.R.plurals.selected_users;

	private UiHelper() {
	}

	/** Shows the activity's managed dialog id, which the activity builds in onCreateDialog. */
	@SuppressWarnings("deprecation")
	public static void showDialog(Activity activity, int id) {
		activity.showDialog(id);
	}

	/** A duration as a countdown, e.g. 14:59 or 1:05:00; negative durations count as 0. */
	public static String formatDuration(LocaleStrings strings, long millis) {
		return DateUtils.formatElapsedTime(Math.max(0L, millis) / 1000L);
	}

	/** The full date of time, in the app's locale; days is how many days ago it was. */
	public static String formatDate(LocaleStrings strings, int days, long time) {
		return DateFormat.getDateInstance(DateFormat.LONG, strings.locale).format(time);
	}
}
