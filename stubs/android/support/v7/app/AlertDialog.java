package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stands in for the support library's AlertDialog in the shortened form the app calls it
 * (Builder.a(title), b(message), a(text, listener) for the positive button, b(text, listener)
 * for the negative one, a(cancelable), a() to create),
 * built on the platform's AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final AlertDialog dialog;

		public Builder(Context context) {
			dialog = new AlertDialog(context);
		}

		public Builder a(CharSequence title) {
			dialog.setTitle(title);
			return this;
		}

		public Builder b(CharSequence message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public Builder a(boolean cancelable) {
			dialog.setCancelable(cancelable);
			return this;
		}

		public AlertDialog a() {
			return dialog;
		}
	}
}
