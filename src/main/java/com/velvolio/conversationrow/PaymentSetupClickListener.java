package com.velvolio.conversationrow;

import android.content.Intent;
import android.view.View;

final class PaymentSetupClickListener implements View.OnClickListener {

   private final PaymentMessageRow row;


   PaymentSetupClickListener(PaymentMessageRow row) {
      this.row = row;
   }

   @Override
   public final void onClick(View view) {
      Intent intent = new Intent(this.row.getContext(), this.row.paymentManager.getCountryConfig().getAccountSetupByCountry());
      intent.putExtra("extra_setup_mode", 2);
      this.row.getContext().startActivity(intent);
   }
}
