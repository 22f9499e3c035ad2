package com.velvolio.payments.ui;

import android.view.View;

/**
 * The payee screen's button without an amount in the link: opens the payment screen to enter one.
 */
final class EnterAmountClickListener implements View.OnClickListener {

	private final IndiaUpiPaymentLauncherActivity activity;
	private final boolean returnAfterPay;

	EnterAmountClickListener(IndiaUpiPaymentLauncherActivity activity, boolean returnAfterPay) {
		this.activity = activity;
		this.returnAfterPay = returnAfterPay;
	}

	@Override
	public void onClick(View view) {
		activity.openPaymentActivity(false, returnAfterPay);
	}
}
