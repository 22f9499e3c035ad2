package com.velvolio.payments.ui;

/**
 * The payment screen: pays the payee handed in the payment extras.
 */
public final class IndiaUpiPaymentActivity extends BasePaymentActivity {
}
