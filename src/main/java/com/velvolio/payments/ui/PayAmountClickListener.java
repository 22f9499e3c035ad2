package com.velvolio.payments.ui;

import android.view.View;

/**
 * The payee screen's button when the link names the amount: pays exactly that amount.
 */
final class PayAmountClickListener implements View.OnClickListener {

	private final IndiaUpiPaymentLauncherActivity activity;
	private final boolean returnAfterPay;

	PayAmountClickListener(IndiaUpiPaymentLauncherActivity activity, boolean returnAfterPay) {
		this.activity = activity;
		this.returnAfterPay = returnAfterPay;
	}

	@Override
	public void onClick(View view) {
		activity.openPaymentActivity(true, returnAfterPay);
	}
}
