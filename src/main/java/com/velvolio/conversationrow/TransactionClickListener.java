/*
 * Forwards a tap to PaymentMessageRow.openTransactionDetails with the message captured when the
 * listener was built.
 */
package com.velvolio.conversationrow;

import android.view.View;

import com.velvolio.protocol.FMessage;

/**
 * Opens the payment's details.
 */
final class TransactionClickListener implements View.OnClickListener {

   private final PaymentMessageRow row;
   private final FMessage fMessage;

   TransactionClickListener(PaymentMessageRow row, FMessage fMessage) {
      this.row = row;
      this.fMessage = fMessage;
   }

   @Override
   public final void onClick(View view) {
      this.row.openTransactionDetails(this.fMessage);
   }
}
