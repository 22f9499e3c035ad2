package com.velvolio.payments.ui;

import android.content.DialogInterface;

/**
 * The button of the launcher's invalid-VPA dialog: closes the screen.
 */
final class InvalidVpaDialogListener implements DialogInterface.OnClickListener {

	private final IndiaUpiPaymentLauncherActivity activity;

	InvalidVpaDialogListener(IndiaUpiPaymentLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
