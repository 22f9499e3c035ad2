package com.velvolio.payments;

import com.velvolio.R;
import com.velvolio.payments.helper.CountryErrorHelper;
import com.velvolio.payments.ui.IndiaUpiPaymentActivity;
import com.velvolio.payments.ui.IndiaUpiPaymentTransactionDetailsActivity;
import com.velvolio.payments.ui.PaymentsAccountSetupActivity;

/**
 * What payments in the user's country (India, UPI) use: its screens, its error codes, the name of
 * its payment PIN and its account.
 */
public final class CountryConfig {

	private final CountryErrorHelper errorHelper = new CountryErrorHelper();

	public CountryErrorHelper getCountryErrorHelper() {
		return errorHelper;
	}

	/** The string id of the payment PIN's name. */
	public int getPaymentPinName() {
		return R.string.payment_pin_name;
	}

	public AccountManager getCountryAccountHelper() {
		return AccountManager.getInstance();
	}

	public Class<?> getAccountSetupByCountry() {
		return PaymentsAccountSetupActivity.class;
	}

	public Class<?> getPaymentActivityByCountry() {
		return IndiaUpiPaymentActivity.class;
	}

	public Class<?> getPaymentTransactionDetailByCountry() {
		return IndiaUpiPaymentTransactionDetailsActivity.class;
	}
}
