package com.velvolio.payments.ui;

/**
 * The payment screen that the launcher and a payment row start, with the payment extras
 * (addPaymentExtras) and the extra_ flags of the pay and request flows.
 */
public final class IndiaUpiPaymentActivity extends BasePaymentActivity {
}
