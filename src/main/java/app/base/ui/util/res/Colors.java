package app.base.ui.util.res;

/** The app's own colour ids of the base UI. */
public final class Colors {
	public static final int locationOngoing = com.velvolio.R.color.location_ongoing;
	public static final int locationRestarting = com.velvolio.R.color.location_restarting;
}
