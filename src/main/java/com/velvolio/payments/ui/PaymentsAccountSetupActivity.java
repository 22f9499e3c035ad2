package com.velvolio.payments.ui;

/**
 * The payment account setup screen; extra_setup_mode tells why it was opened.
 */
public final class PaymentsAccountSetupActivity extends BasePaymentActivity {
}
