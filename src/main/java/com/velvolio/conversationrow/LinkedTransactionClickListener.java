package com.velvolio.conversationrow;

import android.view.View;

import com.velvolio.data.payments.PaymentTransaction;

/**
 * Opens the message of the payment linked to the row's payment (its receipt).
 */
final class LinkedTransactionClickListener implements View.OnClickListener {

   private final PaymentMessageRow row;
   private final PaymentTransaction transaction;

   LinkedTransactionClickListener(PaymentMessageRow row, PaymentTransaction transaction) {
      this.row = row;
      this.transaction = transaction;
   }

   @Override
   public final void onClick(View view) {
      this.row.openTransactionMessage(this.transaction);
   }
}
