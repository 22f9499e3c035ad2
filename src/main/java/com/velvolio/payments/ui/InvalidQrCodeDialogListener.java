package com.velvolio.payments.ui;

import android.content.DialogInterface;

/**
 * The button of the launcher's invalid-QR-code dialog: closes the screen.
 */
final class InvalidQrCodeDialogListener implements DialogInterface.OnClickListener {

	private final IndiaUpiPaymentLauncherActivity activity;

	InvalidQrCodeDialogListener(IndiaUpiPaymentLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
