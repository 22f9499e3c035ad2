package com.velvolio.payments.ui;

/**
 * The payment account setup screen that the launcher and a payment row start, with
 * extra_setup_mode: 1 from the launcher, 2 from a payment row.
 */
public final class PaymentsAccountSetupActivity extends BasePaymentActivity {
}
