/*
 * Keeps the payment in hand as eight string fields for the payment screens that extend it, and
 * copies them into an intent so the next screen starts with the same payment. onCreate sets the
 * strings source that showProgressDialog reads, so the dialog can only be shown after onCreate has
 * run. At most one progress dialog is held at a time, and VpaVerifier shows and hides it around a
 * verification.
 */
package com.velvolio.payments.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.velvolio.LocaleStrings;
import com.velvolio.core.AppContext;
import com.velvolio.payments.PaymentAccountState;

/**
 * The payment screens: the payment in hand, handed on from screen to screen as intent extras.
 */
public abstract class BasePaymentActivity extends Activity {

	protected String payeeName;
	protected String amount;
	protected String note;
	protected String merchantCode;
	protected String transactionId;
	protected String url;
	protected String minAmount;
	protected String receiverVpa;

	protected AppContext context;
	protected LocaleStrings resources;
	protected final PaymentAccountState accountSetup = PaymentAccountState.getInstance();

	@SuppressWarnings("deprecation")
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = AppContext.INSTANCE;
		resources = new LocaleStrings(this);
	}

	/**
	 * Puts all eight fields in, nulls included, each under its own extra_ key.
	 */
	protected void addPaymentExtras(Intent intent) {
		intent.putExtra("extra_payee_name", payeeName);
		intent.putExtra("extra_amount", amount);
		intent.putExtra("extra_note", note);
		intent.putExtra("extra_merchant_code", merchantCode);
		intent.putExtra("extra_transaction_id", transactionId);
		intent.putExtra("extra_url", url);
		intent.putExtra("extra_min_amount", minAmount);
		intent.putExtra("extra_receiver_vpa", receiverVpa);
	}

	@SuppressWarnings("deprecation")
	void showProgressDialog(int stringId) {
		// Dismisses any dialog still showing first, so a second call doesn't leave the earlier one
		// on screen with no reference to it.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(this, null, resources.getString(stringId), true, false);
	}

	void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
