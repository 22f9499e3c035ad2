/*
 * Forwards a tap to PaymentMessageRow.declineRequest with the message captured when the listener
 * was built.
 */
package com.velvolio.conversationrow;

import android.view.View;

import com.velvolio.protocol.FMessage;

/**
 * Declines the request addressed to the user.
 */
final class RequestSecondaryClickListener implements View.OnClickListener {

   private final PaymentMessageRow row;
   private final FMessage fMessage;

   RequestSecondaryClickListener(PaymentMessageRow row, FMessage fMessage) {
      this.row = row;
      this.fMessage = fMessage;
   }

   @Override
   public final void onClick(View view) {
      this.row.declineRequest(this.fMessage);
   }
}
