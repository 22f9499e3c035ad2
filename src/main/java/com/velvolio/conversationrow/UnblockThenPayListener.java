package com.velvolio.conversationrow;

import com.velvolio.UnblockDialogFragment;
import com.velvolio.protocol.FMessage;

/**
 * Unblocks the receiver of a payment, then goes on with the payment: paying the request, or sending the payment again.
 */
final class UnblockThenPayListener implements UnblockDialogFragment.Listener {

   private final PaymentMessageRow row;
   private final FMessage fMessage;

   UnblockThenPayListener(PaymentMessageRow row, FMessage fMessage) {
      this.row = row;
      this.fMessage = fMessage;
   }

   @Override
   public final void onUnblock() {
      this.row.blockList.unblock(this.fMessage.paymentTransaction.receiverJid);
      if (this.fMessage.paymentTransaction.isRequest()) {
         this.row.payRequest(this.fMessage);
      } else {
         this.row.sendAgain(this.fMessage);
      }
   }
}
