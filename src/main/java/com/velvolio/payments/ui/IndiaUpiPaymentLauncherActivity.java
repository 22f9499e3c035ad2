/*
 * Handles an incoming UPI payment link or scanned code. onCreate checks the feature flag and the
 * intent, then reads payee, amount and VPA either from the query of a "upi:" URI or from a UpiUri
 * parse of any other URI, and rejects bad or self-directed input with a dialog. Valid input goes
 * to account setup if that is incomplete; otherwise the receiver VPA is verified or looked up, and
 * bindPaymentView fills the payee screen. The screen's button opens IndiaUpiPaymentActivity, and
 * this activity passes that result back before finishing.
 */
package com.velvolio.payments.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout$1;
import android.support.design.widget.b_2$6;
import android.support.design.widget.b_2$7;
import android.support.design.widget.b_2$9;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.shared.common.util.CommonUtils;
import com.velvolio.LocaleInflater;
import com.velvolio.Locales;
import com.velvolio.contact.ContactImageLoader;
import com.velvolio.contact.photos.ContactPhotos;
import com.velvolio.data.money.Amount;
import com.velvolio.payments.AccountManager;
import com.velvolio.payments.CurrencyManager;
import com.velvolio.payments.PaymentFeatureFlags;
import com.velvolio.payments.PaymentManager;
import com.velvolio.payments.UpiUri;
import com.velvolio.payments.VpaRegistry;
import com.velvolio.payments.lookup.VpaLookup;
import com.velvolio.payments.util.CurrencyFormatter;
import com.velvolio.payments.util.VpaValidator;
import com.velvolio.util.Log;

public class IndiaUpiPaymentLauncherActivity extends BasePaymentActivity {

	/**
	 * Request code that onActivityResult matches to catch the payment screen's result.
	 */
	private static final int REQUEST_OPEN_PAYMENT_ACTIVITY = 10;

	/**
	 * Dialog ids passed to CommonUtils.showDialog and turned into dialogs by onCreateDialog.
	 */
	private static final int DIALOG_INVALID_QRCODE_FORMAT = 0;
	private static final int DIALOG_INVALID_PAYMENT_PARAMETERS = 1;
	private static final int DIALOG_INVALID_VPA = 2;


	private final ContactImageLoader contactImageLoader = ContactImageLoader.getInstance();
	private final PaymentManager paymentManager = PaymentManager.getInstance();
	private final PaymentFeatureFlags paymentFeatureFlags = PaymentFeatureFlags.getInstance();
	private final VpaVerifier vpaVerifier = VpaVerifier.getInstance();
	private final CurrencyManager currencyManager = CurrencyManager.getInstance();
	private final VpaRegistry vpaRegistry = VpaRegistry.getInstance();
	private final AccountManager accountManager = AccountManager.getInstance();

	/**
	 * Set only in bindPaymentView, so it stays null if the payee screen is never shown; onDestroy
	 * checks for this.
	 */
	private ContactPhotos.Loader contactPhotoLoader;

	private TextView actionButton;

	/**
	 * Read from the "intent_source" extra, which defaults to false. It is used in the rejection
	 * log, and its negation is passed to both click listeners.
	 */
	private boolean fromInternalSource;

	/**
	 * Writes only non-empty values into the base activity's payment fields, trimmed, so an absent
	 * parameter leaves any earlier value in place. The literal text "null" counts as empty. For
	 * amount and minAmount, "0", "0.0" and "0.00" are skipped too, while "0.000" would be kept.
	 */
	private void setPaymentParams(String name, String amount, String note, String merchantCode, String transactionId,
	                              String url, String minAmount, String receiverVpa) {
		if (!isNullOrEmpty(name)) {
			this.payeeName = name.trim();
		}
		if (!isZeroOrEmpty(amount)) {
			this.amount = amount.trim();
		}
		if (!isNullOrEmpty(note)) {
			this.note = note.trim();
		}
		if (!isNullOrEmpty(merchantCode)) {
			this.merchantCode = merchantCode.trim();
		}
		if (!isNullOrEmpty(transactionId)) {
			this.transactionId = transactionId.trim();
		}
		if (!isNullOrEmpty(url)) {
			this.url = url.trim();
		}
		if (!isZeroOrEmpty(minAmount)) {
			this.minAmount = minAmount.trim();
		}
		if (!isNullOrEmpty(receiverVpa)) {
			this.receiverVpa = receiverVpa.trim();
		}
	}


	/**
	 * The payment screen's result comes back to onActivityResult under
	 * REQUEST_OPEN_PAYMENT_ACTIVITY.
	 */
	final void openPaymentActivity(boolean isPayMoneyOnly, final boolean returnAfterPay) {
		Intent intent = new Intent(this, IndiaUpiPaymentActivity.class);
		addPaymentExtras(intent);
		intent.putExtra("extra_is_pay_money_only", isPayMoneyOnly);
		intent.putExtra("return-after-pay", returnAfterPay);
		startActivityForResult(intent, REQUEST_OPEN_PAYMENT_ACTIVITY);
	}

	private void showPayeeDetails(String payeeName) {
		// without a payee name, look it up by VPA first
		if (TextUtils.isEmpty(payeeName)) {
			// requestVpaCheck calls back into this method with the name it finds, so an empty name
			// returned by the lookup starts another lookup.
			requestVpaCheck(this);
		} else {
			bindPaymentView(this, payeeName);
		}
	}

	/**
	 * Replaces the whole content view, so it must run on the main thread after the parameters are
	 * set. The payee name shown here also overwrites the stored one, since it may come from the
	 * VPA lookup.
	 */
	private static void bindPaymentView(final IndiaUpiPaymentLauncherActivity activity, String payeeName) {
		Window window = activity.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.arch.lifecycle.o.gb)));
		activity.setContentView(LocaleInflater.inflate(activity.resources, activity.getLayoutInflater(), b_2$6.n, null, false));

		ImageView imageView = (ImageView) activity.findViewById(b_2$9.G);
		activity.contactPhotoLoader = ContactPhotos.getInstance().createLoader(activity);
		activity.actionButton = (TextView) activity.findViewById(b_2$9.ak);

		imageView.setImageBitmap(activity.contactImageLoader.loadBitmap(b_2$7.k));

		((TextView) activity.findViewById(b_2$9.bF)).setText(payeeName);
		activity.payeeName = payeeName;
		((TextView) activity.findViewById(b_2$9.bJ)).setText(activity.receiverVpa);
		// The listeners receive "external" as the inverse of fromInternalSource, so a missing
		// extra counts as external.
		final boolean isFromExternal = !activity.fromInternalSource;

		if (!isNullOrEmpty(activity.amount)) {
			// The amount is parsed at the current currency's fraction scale. If parsing gives
			// null, the amount view stays hidden but the button still gets the pay-amount label
			// and listener.
			Amount amount = Amount.parse(activity.amount,
					activity.currencyManager.getCurrency().fractionScale);
			if (amount != null) {
				TextView amountTextView = (TextView) activity.findViewById(b_2$9.I);
				amountTextView.setText(CurrencyFormatter.format(Locales.resolve(activity.resources.locale), amount, activity.currencyManager.getCurrency()));
				amountTextView.setVisibility(View.VISIBLE);
			}
			// When there is a fixed amount, the button pays it directly; in the else branch it
			// leads to entering an amount instead.
			activity.actionButton.setText(activity.resources.getString(CoordinatorLayout$1.O));

			activity.actionButton.setOnClickListener(new PayAmountClickListener(activity, isFromExternal));

		} else {
			activity.actionButton.setText(activity.resources.getString(CoordinatorLayout$1.S));
			activity.actionButton.setOnClickListener(new EnterAmountClickListener(activity, isFromExternal));
		}

		activity.findViewById(b_2$9.au).setVisibility(View.VISIBLE);
	}

	private static boolean isNullOrEmpty(String string) {
		return (TextUtils.isEmpty(string) || "null".equalsIgnoreCase(string));
	}

	private static boolean isZeroOrEmpty(String string) {
		return isNullOrEmpty(string)
				|| "0".equals(string)
				|| "0.0".equals(string)
				|| "0.00".equals(string);
	}

	/**
	 * Shows a progress dialog until the lookup answers. A rejected lookup or any error code shows
	 * the invalid-parameters dialog. When a lite verification is needed, the pending VPA is
	 * verified first and then the flow goes back through showPayeeDetails; otherwise the view is
	 * bound with the returned name.
	 */
	private static void requestVpaCheck(final IndiaUpiPaymentLauncherActivity activity) {
		final VpaLookup lookup = new VpaLookup(activity.context, null);

		activity.showProgressDialog(CoordinatorLayout$1.av);

		lookup.lookup(activity.receiverVpa, (isAccepted, payeeName, pendingVpa, needLiteVpaVerify, errorCode) -> {
			activity.hideProgressDialog();

			if (isAccepted && errorCode == null) {
				if (needLiteVpaVerify) {
					activity.vpaVerifier.verify(activity, pendingVpa, activity.receiverVpa, true, isVerified -> {
						if (isVerified) {
							activity.showPayeeDetails(payeeName);
						} else {
							CommonUtils.showDialog(activity, DIALOG_INVALID_VPA);
						}
					});
				} else {
					bindPaymentView(activity, payeeName);
				}
			} else {
				CommonUtils.showDialog(activity, DIALOG_INVALID_PAYMENT_PARAMETERS);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_OPEN_PAYMENT_ACTIVITY) {
			// Returns RESULT_OK with the payment screen's data whatever resultCode it gave, then
			// closes so the original caller receives it.
			setResult(RESULT_OK, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each early exit finishes without showing any UI.
		if (!paymentFeatureFlags.isEnabled()) {
			Log.e("PAY: payment feature is not enabled.");
			finish();
			return;
		}

		if (getIntent() == null) {
			finish();
			return;
		}

		Uri uri = getIntent().getData();
		if (uri == null) {
			finish();
			return;
		}
		this.fromInternalSource = getIntent().getBooleanExtra("intent_source", false);

		Log.i("PAY: received payment via deep link: " + uri.toString());

		// Only the "upi" scheme is read from query parameters; any other URI must parse as a
		// UpiUri, and a parse failure shows the invalid-format dialog.
		if ("upi".equalsIgnoreCase(uri.getScheme())) {
			setPaymentParams(uri.getQueryParameter("pn"),
					uri.getQueryParameter("am"),
					uri.getQueryParameter("tr"),
					uri.getQueryParameter("mc"),
					uri.getQueryParameter("tid"),
					uri.getQueryParameter("url"),
					uri.getQueryParameter("mam"),
					uri.getQueryParameter("pa"));
		} else {
			UpiUri upiUri;
			try {
				upiUri = new UpiUri(uri.toString());
			} catch (Exception e) {
				Log.e("PAY: unknown uri: " + uri.toString());
				CommonUtils.showDialog(this, DIALOG_INVALID_QRCODE_FORMAT);
				return;
			}
			// Values are taken by key from the three field maps of the parsed UpiUri; this format
			// supplies no transaction id, so that parameter is passed as null.
			setPaymentParams(upiUri.topLevelFields.get("59"),
					upiUri.topLevelFields.get("54"),
					upiUri.referenceFields.get("01"),
					upiUri.topLevelFields.get("52"),
					null,
					upiUri.referenceFields.get("02"),
					upiUri.payeeFields.get("02"),
					upiUri.payeeFields.get("01"));
		}

		String selfVpa = accountManager.getSelfVpa();
		// A VPA is rejected if it fails the validator or matches the user's own VPA, ignoring
		// case.
		boolean isVpaValid = VpaValidator.isValid(this.receiverVpa) && !this.receiverVpa.equalsIgnoreCase(selfVpa);

		// The minimum-amount check applies only when both values are set. It compares the two
		// parsed numbers; for example mam=100 with am=50 gives 100 > 50, so the invalid-format
		// dialog is shown.
		if (!isVpaValid ||
				isNullOrEmpty(this.payeeName) ||
				(this.minAmount != null && this.amount != null
						&& CommonUtils.parseNumber(this.minAmount, 0) > CommonUtils.parseNumber(this.amount, 0))) {

			Log.i("PAY: IndiaUPIPaymentLauncherActivity invalid args from " + (fromInternalSource ? "internal QR "
					+ "scanner:" : "intent:") + " receiverVpa: " + this.receiverVpa + " selfVpa: " + selfVpa + " " +
					"isVpaValid: " + isVpaValid + " paymentAmount: " + this.amount + " payeeName: " + this.payeeName);
			CommonUtils.showDialog(this, DIALOG_INVALID_QRCODE_FORMAT);
			return;
		}

		// This runs after validation, so the registry lookup and verification below both see the
		// lowercase VPA.
		this.receiverVpa = this.receiverVpa.toLowerCase(); // convert uppercase vpa to lowercase

		if (!accountSetup.isComplete()) {
			Intent intent = new Intent(this, PaymentsAccountSetupActivity.class);
			intent.putExtra("extra_setup_mode", 1);
			// The payment extras go to setup as well, so the payment details are still present
			// after setup.
			addPaymentExtras(intent);
			startActivity(intent);
			finish();
			return;
		}

		// A VPA already in the registry is verified first, and then showPayeeDetails(null) still
		// runs the lookup to get the payee name.
		if (vpaRegistry.contains(this.receiverVpa)) {
			// known VPA: verify it before showing the payee
			vpaVerifier.verify(this, null, this.receiverVpa, true, isAccepted -> {
				if (isAccepted) {
					showPayeeDetails(null);
				} else {
					CommonUtils.showDialog(this, DIALOG_INVALID_VPA);
				}
			});
		} else {
			//other cases, VPA check
			requestVpaCheck(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
			case DIALOG_INVALID_QRCODE_FORMAT:
				// All three dialogs are non-cancelable, so the user can leave them only through
				// the positive button's listener.
				return new AlertDialog.Builder(this)
						   .setMessage(resources.getString(CoordinatorLayout$1.aQ))
						   .setPositiveButton(resources.getString(CoordinatorLayout$1.aj), new InvalidQrCodeDialogListener(this))
						   .setCancelable(false).create();
			case DIALOG_INVALID_PAYMENT_PARAMETERS:
				return new AlertDialog.Builder(this)
						   .setMessage(resources.getFormattedString(CoordinatorLayout$1.aq, new Object[]{resources.getString(CoordinatorLayout$1.L)}))
						   .setPositiveButton(resources.getString(CoordinatorLayout$1.aj), new InvalidPaymentParametersDialogListener(this))
						   .setCancelable(false).create();
			case DIALOG_INVALID_VPA:
				return new AlertDialog.Builder(this)
						   .setMessage(resources.getFormattedString(CoordinatorLayout$1.cm, new Object[]{resources.getString(CoordinatorLayout$1.L)}))
						   .setPositiveButton(resources.getString(CoordinatorLayout$1.aj), new InvalidVpaDialogListener(this))
						   .setCancelable(false).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader exists only if bindPaymentView ran.
		if (contactPhotoLoader != null) {
			contactPhotoLoader.destroy();
		}
	}
}
