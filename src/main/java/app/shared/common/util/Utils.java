package app.shared.common.util;

import android.content.Context;
import android.content.Intent;

import com.velvolio.payments.CountryConfig;
import com.velvolio.payments.PaymentAccountState;
import com.velvolio.payments.PaymentManager;

/**
 * Plural ids and helpers of the app's shared code.
 */
public final class Utils {

	public static final int requestAmountPlural = com.velvolio.R.plurals.request_amount;
	public static final int requestExpiryPlural = com.velvolio.R.plurals.request_expiry;
	public static final int expiredRequestPlural = com.velvolio.R.plurals.expired_request;

	private Utils() {
	}

	/** The whole number in text, or defaultValue when text is not one. */
	public static int parseInt(String text, int defaultValue) {
		try {
			return text == null ? defaultValue : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Opens the payment screen of the user's country; with setUpFirst, an account that is not set
	 * up yet is set up first.
	 */
	public static Intent createPaymentIntent(Context context, PaymentManager manager, PaymentAccountState accountState, boolean setUpFirst) {
		CountryConfig config = manager.getCountryConfig();
		return new Intent(context, setUpFirst && !accountState.isComplete() ? config.getAccountSetupByCountry() : config.getPaymentActivityByCountry());
	}
}
