/*
 * Forwards a tap to PaymentMessageRow.payRequest with the message captured when the listener was
 * built.
 */
package com.velvolio.conversationrow;

import android.view.View;

import com.velvolio.protocol.FMessage;

/**
 * Pays the request addressed to the user.
 */
final class RequestPrimaryClickListener implements View.OnClickListener {

   private final PaymentMessageRow row;
   private final FMessage fMessage;

   RequestPrimaryClickListener(PaymentMessageRow row, FMessage fMessage) {
      this.row = row;
      this.fMessage = fMessage;
   }

   @Override
   public final void onClick(View view) {
      this.row.payRequest(this.fMessage);
   }
}
