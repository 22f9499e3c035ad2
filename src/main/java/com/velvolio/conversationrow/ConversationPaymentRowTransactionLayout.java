package com.velvolio.conversationrow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The title and status lines of a payment row. When the message's date is drawn over its end
 * (the message has no text), it keeps that much room free at its end.
 */
public final class ConversationPaymentRowTransactionLayout extends LinearLayout {

   public ConversationPaymentRowTransactionLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void setDateWrapper(View dateWrapper) {
      this.setPaddingRelative(this.getPaddingStart(), this.getPaddingTop(), dateWrapper == null ? 0 : dateWrapper.getMeasuredWidth(), this.getPaddingBottom());
   }
}
