package app.base.ui.util.res;

/** The app's own animation ids of the base UI. */
public final class Anims {

	/** The status bar of the live location screen sliding in and out. */
	public static final class StatusBar {
		public static final int show = com.velvolio.R.anim.status_bar_show;
		public static final int hide = com.velvolio.R.anim.status_bar_hide;
	}
}
