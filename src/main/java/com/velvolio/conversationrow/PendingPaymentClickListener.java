/*
 * On a tap, shows a two-item list dialog built from the tapped view's context and routes the
 * choice to the row: the first item resends the captured message, the second cancels.
 */
package com.velvolio.conversationrow;

import android.app.AlertDialog;
import android.view.View;

import com.velvolio.R;
import com.velvolio.protocol.FMessage;

/**
 * Offers the user's pending payment for sending again or cancelling.
 */
final class PendingPaymentClickListener implements View.OnClickListener {

   private final PaymentMessageRow row;
   private final FMessage fMessage;

   PendingPaymentClickListener(PaymentMessageRow row, FMessage fMessage) {
      this.row = row;
      this.fMessage = fMessage;
   }

   @Override
   public final void onClick(View view) {
      new AlertDialog.Builder(view.getContext()).setItems(new CharSequence[]{view.getContext().getString(R.string.payment_send_again), view.getContext().getString(R.string.payment_cancel)}, (dialog, which) -> {
         // which is the index of the tapped item; any index other than 0 cancels.
         if (which == 0) {
            this.row.sendAgain(this.fMessage);
         } else {
            this.row.cancelRequest();
         }
      }).show();
   }
}
