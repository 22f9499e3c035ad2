/*
 * Names the colour ids of the request buttons, each with a disabled variant beside its normal one,
 * all taken from the generated resource class.
 */
package app.shared.common.util.res;

/** The app's own colour ids of the shared code. */
public final class Colors {
	public static final int requestButton = com.velvolio.R.color.request_button;
	public static final int requestButtonDisabled = com.velvolio.R.color.request_button_disabled;
	public static final int requestSecondaryButton = com.velvolio.R.color.request_secondary_button;
	public static final int requestSecondaryButtonDisabled = com.velvolio.R.color.request_secondary_button_disabled;
}
