package com.velvolio.payments.ui;

/**
 * The details of one payment; extra_message_key holds the key of the payment's message.
 */
public final class IndiaUpiPaymentTransactionDetailsActivity extends BasePaymentActivity {
}
