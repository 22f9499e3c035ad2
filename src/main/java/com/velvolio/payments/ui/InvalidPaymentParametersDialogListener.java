package com.velvolio.payments.ui;

import android.content.DialogInterface;

/**
 * The button of the launcher's invalid-payment-parameters dialog: closes the screen.
 */
final class InvalidPaymentParametersDialogListener implements DialogInterface.OnClickListener {

	private final IndiaUpiPaymentLauncherActivity activity;

	InvalidPaymentParametersDialogListener(IndiaUpiPaymentLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
