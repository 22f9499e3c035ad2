package com.velvolio.payments.ui;

/**
 * The payment details screen that a payment row starts, with extra_message_key: the key of the
 * payment's message.
 */
public final class IndiaUpiPaymentTransactionDetailsActivity extends BasePaymentActivity {
}
