package com.velvolio.payments.util;

import com.velvolio.data.money.Amount;
import com.velvolio.payments.Currency;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Writes amounts of money for the user: the currency's symbol, grouping and its decimals.
 */
public final class CurrencyFormatter {

	private CurrencyFormatter() {
	}

	public static String format(Locale locale, Amount amount, Currency currency) {
		NumberFormat format = NumberFormat.getCurrencyInstance(locale);
		format.setCurrency(java.util.Currency.getInstance(currency.code));
		format.setMinimumFractionDigits(currency.fractionScale);
		format.setMaximumFractionDigits(currency.fractionScale);
		return format.format(amount.value);
	}
}
