package com.velvolio.payments;

import com.velvolio.data.money.Amount;
import com.velvolio.payments.util.CurrencyFormatter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A payment currency: its ISO 4217 code and the number of decimals its amounts have.
 */
public final class Currency {

	public final String code;
	public final int fractionScale;

	public Currency(String code, int fractionScale) {
		this.code = code;
		this.fractionScale = fractionScale;
	}

	/** The currency of an ISO 4217 code, with that currency's own decimals. */
	public static Currency forCode(String code) {
		return new Currency(code, java.util.Currency.getInstance(code).getDefaultFractionDigits());
	}

	/** The value as an amount of this currency, with its symbol. */
	public String format(Locale locale, BigDecimal value) {
		return format(locale, new Amount(value), true);
	}

	/** The amount at this currency's decimals; without the symbol it is a plain number to edit. */
	public String format(Locale locale, Amount amount, boolean withSymbol) {
		if (withSymbol) {
			return CurrencyFormatter.format(locale, amount, this);
		}
		NumberFormat format = NumberFormat.getNumberInstance(locale);
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(fractionScale);
		format.setMaximumFractionDigits(fractionScale);
		return format.format(amount.value);
	}
}
