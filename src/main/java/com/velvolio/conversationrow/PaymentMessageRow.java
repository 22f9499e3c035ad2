package com.velvolio.conversationrow;

import android.annotation.SuppressLint;
import android.arch.lifecycle.f.a_2;
import android.arch.lifecycle.o;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.AppBarLayout$1;
import android.support.design.widget.b_2$5;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.shared.common.util.Utils;
import app.shared.common.util.res.Colors;
import com.velvolio.Conversation;
import com.velvolio.DialogActivity;
import com.velvolio.EmphasisSpan;
import com.velvolio.FontUtils;
import com.velvolio.LinkAccessibilityHelper;
import com.velvolio.LocaleHelper;
import com.velvolio.Locales;
import com.velvolio.ParcelableMessageKey;
import com.velvolio.PaymentsIconView;
import com.velvolio.SimpleLinkHandler;
import com.velvolio.TextEmojiLabel;
import com.velvolio.UnblockDialogFragment;
import com.velvolio.data.Contact;
import com.velvolio.data.BlockList;
import com.velvolio.data.MessageObservable;
import com.velvolio.data.payments.PaymentTransaction;
import com.velvolio.jid.Jid;
import com.velvolio.payments.CurrencyManager;
import com.velvolio.payments.PaymentAccountState;
import com.velvolio.payments.PaymentFeatureFlags;
import com.velvolio.payments.PaymentManager;
import com.velvolio.payments.PaymentMessageSender;
import com.velvolio.payments.PaymentCache;
import com.velvolio.payments.helper.CountryErrorHelper;
import com.velvolio.payments.helper.PaymentTextHelper;
import com.velvolio.payments.util.CurrencyFormatter;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.PaymentMessageBuilder;
import com.velvolio.protocol.messages.PaymentRequestCancelledMessage;
import com.velvolio.protocol.messages.PaymentRequestDeclinedMessage;
import com.velvolio.util.Checks;

import java.math.BigDecimal;
import java.util.ArrayList;

@SuppressLint({"ViewConstructor"})
public final class PaymentMessageRow extends ConversationRow {

   private final LocaleHelper localeHelper = LocaleHelper.getInstance();
   private final PaymentTextHelper paymentTextHelper;
   private final MessageObservable messageObservable;
   private final PaymentMessageBuilder paymentMessageBuilder;
   final PaymentManager paymentManager;
   final BlockList blockList;
   private final PaymentFeatureFlags paymentFeatureFlags;
   private final PaymentAccountState paymentAccountState;
   private final PaymentMessageSender paymentMessageSender;
   private final CurrencyManager currencyManager;
   private final PaymentCache paymentCache;
   private final TextEmojiLabel topLabel;
   private final LinearLayout bubbleContainer;
   private final TextEmojiLabel messageLabel;
   private final TextEmojiLabel statusLabel;
   private final LinearLayout statusContainer;
   private final ConversationPaymentRowTransactionLayout transactionLayout;
   private final View footerView;
   private final View setupView;
   private final View actionView;
   private final View actionButtonsView;
   public final View detailsView;
   private final View receiptView;

   public PaymentMessageRow(Context context, FMessage fMessage) {
      super(context, fMessage);
      this.paymentTextHelper = PaymentTextHelper.getInstance();
      this.messageObservable = MessageObservable.INSTANCE;
      this.paymentMessageBuilder = PaymentMessageBuilder.getInstance();
      this.paymentManager = PaymentManager.getInstance();
      this.blockList = BlockList.getInstance();
      this.paymentFeatureFlags = PaymentFeatureFlags.getInstance();
      this.paymentAccountState = PaymentAccountState.getInstance();
      this.paymentMessageSender = PaymentMessageSender.getInstance();
      this.currencyManager = CurrencyManager.getInstance();
      this.paymentCache = PaymentCache.INSTANCE;
      this.topLabel = (TextEmojiLabel)this.findViewById(AppBarLayout$1.nA);
      this.topLabel.setTypeface(this.topLabel.getTypeface(), Typeface.NORMAL);
      this.topLabel.setLinkHandler(new SimpleLinkHandler());
      this.topLabel.setAutoLinkMask(0);
      this.topLabel.setLinksClickable(false);
      this.topLabel.setFocusable(false);
      this.topLabel.setClickable(false);
      this.topLabel.setLongClickable(false);
      this.bubbleContainer = (LinearLayout)this.findViewById(AppBarLayout$1.lH);
      this.messageLabel = (TextEmojiLabel)this.findViewById(AppBarLayout$1.pr);
      this.statusLabel = (TextEmojiLabel)this.findViewById(AppBarLayout$1.xu);
      this.statusContainer = (LinearLayout)this.findViewById(AppBarLayout$1.pq);
      this.transactionLayout = (ConversationPaymentRowTransactionLayout)this.findViewById(AppBarLayout$1.xv);
      this.footerView = this.findViewById(AppBarLayout$1.wJ);
      this.setupView = this.findViewById(AppBarLayout$1.h);
      this.actionView = this.findViewById(AppBarLayout$1.ub);
      this.actionButtonsView = this.findViewById(AppBarLayout$1.sw);
      this.detailsView = this.findViewById(AppBarLayout$1.sz);
      this.receiptView = this.findViewById(AppBarLayout$1.sD);
      this.updatePaymentViews();
   }

   private void updatePaymentViews() {
      FMessage fMessage = this.getFMessage();
      this.messageLabel.setLinkHandler(new SimpleLinkHandler());
      this.dateWrapper.setPadding(this.getResources().getDimensionPixelSize(a_2.aV), 0, this.getResources().getDimensionPixelSize(a_2.aV), this.getResources().getDimensionPixelSize(a_2.aT));
      ((ViewGroup.MarginLayoutParams)this.footerView.getLayoutParams()).topMargin = 0;
      if(fMessage.mediaWaType == 12) {
         String helpUrl = this.localeHelper.getHelpUrl().toString();
         String html = this.appLocale.getString(b_2$5.iP, new Object[]{helpUrl});
         Spannable spannable = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(html));
         this.applyClickableSpans(spannable);
         this.messageLabel.setAccessibilityHelper(new LinkAccessibilityHelper(this.messageLabel));
         this.messageLabel.setText(spannable);
         this.messageLabel.setTypeface(this.messageLabel.getTypeface(), Typeface.ITALIC);
         this.messageLabel.setVisibility(View.VISIBLE);
      } else if(fMessage.mediaWaType == 11) {
         String number = this.numberFormatter.format("26000015");
         String html = this.appLocale.getString(b_2$5.ty, new Object[]{number});
         Spannable spannable = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(html));
         this.applyClickableSpans(spannable);
         this.messageLabel.setAccessibilityHelper(new LinkAccessibilityHelper(this.messageLabel));
         this.messageLabel.setText(spannable);
         this.messageLabel.setTypeface(this.messageLabel.getTypeface(), Typeface.ITALIC);
         this.messageLabel.setVisibility(View.VISIBLE);
      } else if(!TextUtils.isEmpty(fMessage.getText())) {
         this.setMessageText(fMessage.getText(), this.messageLabel, fMessage);
         this.messageLabel.setTypeface(this.messageLabel.getTypeface(), Typeface.NORMAL);
         this.messageLabel.setVisibility(View.VISIBLE);
      } else {
         this.messageLabel.setVisibility(View.GONE);
         if(!PaymentTransaction.isInvalid(fMessage.paymentTransaction)) {
            this.dateWrapper.setPadding(this.getResources().getDimensionPixelSize(a_2.aO), 0, this.getResources().getDimensionPixelSize(a_2.aO), 0);
            this.dateWrapper.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ((ViewGroup.MarginLayoutParams)this.footerView.getLayoutParams()).topMargin = -this.dateWrapper.getMeasuredHeight() - this.getResources().getDimensionPixelSize(a_2.aU);
         }
      }

      this.transactionLayout.setDateWrapper(this.messageLabel.getVisibility() == View.GONE ? this.dateWrapper : null);
      if(!PaymentTransaction.isInvalid(fMessage.paymentTransaction)) {
         CountryErrorHelper countryErrorHelper;
         if(this.paymentFeatureFlags.isEnabled()) {
            countryErrorHelper = this.paymentManager.getCountryConfig().getCountryErrorHelper();
         } else {
            countryErrorHelper = null;
         }

         String title = "";
         String name = "";
         if(fMessage.key.remoteJid != null) {
            if(fMessage.paymentTransaction.isIncoming()) {
               name = this.paymentTextHelper.getSenderName(fMessage.paymentTransaction);
               title = this.paymentTextHelper.appLocale.getString(b_2$5.tR, new Object[]{name});
            } else {
               name = this.paymentTextHelper.getReceiverName(fMessage.paymentTransaction);
               title = this.paymentTextHelper.appLocale.getString(b_2$5.up, new Object[]{name});
            }
         }

         if(!TextUtils.isEmpty(title)) {
            SpannableStringBuilder titleBuilder = new SpannableStringBuilder(title);
            titleBuilder.setSpan(new EmphasisSpan(this.getContext()), title.length() - name.length(), title.length(), 0);
            this.topLabel.setText(titleBuilder, TextView.BufferType.SPANNABLE);
            this.topLabel.setVisibility(View.VISIBLE);
         } else {
            this.topLabel.setVisibility(View.GONE);
         }

         boolean detailsEnabled = fMessage.paymentTransaction.type == 1 || fMessage.paymentTransaction.type == 2 || fMessage.paymentTransaction.type == 20 || fMessage.paymentTransaction.type == 10;

         String statusText = this.paymentTextHelper.getStatusText(fMessage.paymentTransaction);
         String statusDetail;
         if(PaymentTransaction.isInvalid(fMessage.paymentTransaction)) {
            statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.tK);
         } else {
            String receiverName = this.paymentTextHelper.getReceiverName(fMessage.paymentTransaction);
            String authorName = this.paymentTextHelper.getMessageAuthorName(fMessage);
            int status = fMessage.paymentTransaction.status;
            switch(status) {
            case 102:
               if(fMessage.paymentTransaction.extraData != null) {
                  Pair<Integer, String> timeLeft = this.paymentTextHelper.getTimeLeft(this.paymentTextHelper.getExpiry(fMessage.paymentTransaction));
                  if(timeLeft != null) {
                     statusDetail = this.paymentTextHelper.appLocale.getQuantityString(Utils.requestAmountPlural, fMessage.paymentTransaction.amount.value.intValue(), new Object[]{authorName, this.paymentTextHelper.getRequesterName(fMessage.paymentTransaction)}) + " " + this.paymentTextHelper.appLocale.getQuantityString(Utils.requestExpiryPlural, timeLeft.first, new Object[]{timeLeft.second});
                     break;
                  }
               }

               statusDetail = "";
               break;
            case 103:
            case 104:
               statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.uo);
               break;
            case 107:
               statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.GN);
               break;
            case 402:
               if(fMessage.paymentTransaction.extraData != null) {
                  Pair<Integer, String> timeLeft = this.paymentTextHelper.getTimeLeft(this.paymentTextHelper.getExpiry(fMessage.paymentTransaction));
                  if(timeLeft != null) {
                     statusDetail = this.paymentTextHelper.appLocale.getQuantityString(Utils.expiredRequestPlural, timeLeft.first, new Object[]{receiverName, timeLeft.second});
                     break;
                  }
               }

               statusDetail = "";
               break;
            case 403:
            case 410:
               statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.ul, new Object[]{receiverName});
               break;
            case 406:
            case 407:
               if(fMessage.paymentTransaction.errorCode != null && countryErrorHelper != null) {
                  int errorCode = Utils.parseInt(fMessage.paymentTransaction.errorCode, -1);
                  if(countryErrorHelper.isLimitError(errorCode)) {
                     statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.uk, new Object[]{Integer.valueOf(20), fMessage.paymentTransaction.currency.format(Locales.resolve(this.paymentTextHelper.appLocale.locale), new BigDecimal(100000))});
                     break;
                  }

                  if(countryErrorHelper.isWrongPinError(errorCode)) {
                     statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.ue, new Object[]{this.paymentTextHelper.appLocale.getString(this.paymentTextHelper.paymentManager.getCountryConfig().getPaymentPinName())});
                     break;
                  }

                  if(countryErrorHelper.isBankError(errorCode)) {
                     statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.uf);
                     break;
                  }

                  if(countryErrorHelper.isReceiverError(errorCode)) {
                     statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.uh);
                     break;
                  }

                  if(countryErrorHelper.isNetworkError(errorCode)) {
                     statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.ug);
                     break;
                  }

                  if(countryErrorHelper.isPinLockedError(errorCode)) {
                     statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.ui, new Object[]{this.paymentTextHelper.appLocale.getString(this.paymentTextHelper.paymentManager.getCountryConfig().getPaymentPinName())});
                     break;
                  }

                  if(countryErrorHelper.isSilentError(errorCode)) {
                     statusDetail = "";
                     break;
                  }

                  statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.uj);
                  break;
               }

               statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.uj);
               break;
            case 408:
               if(fMessage.paymentTransaction.extraData != null && fMessage.paymentTransaction.extraData.getPreviousStatus() == 402) {
                  statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.un, new Object[]{receiverName});
                  break;
               }

               statusDetail = "";
               break;
            case 409:
               statusDetail = this.paymentTextHelper.appLocale.getString(b_2$5.um);
               break;
            default:
               // Includes 0, 11-18, 101, 106, 401, 404, 405, 411 and 412
               statusDetail = "";
            }
         }

         int statusColor = PaymentTextHelper.getStatusColor(fMessage.paymentTransaction);
         if(detailsEnabled && !TextUtils.isEmpty(statusText) && statusColor != 0) {
            String statusLine;
            if(!TextUtils.isEmpty(statusDetail)) {
               statusLine = this.appLocale.getString(b_2$5.tL, new Object[]{statusText, statusDetail});
            } else {
               statusLine = statusText;
            }

            SpannableStringBuilder statusBuilder = new SpannableStringBuilder(statusLine);
            statusBuilder.setSpan(new ForegroundColorSpan(this.getResources().getColor(statusColor)), 0, statusText.length(), 0);
            statusBuilder.setSpan(new EmphasisSpan(this.getContext()), 0, statusText.length(), 0);
            this.statusLabel.setText(statusBuilder, TextView.BufferType.SPANNABLE);
            this.statusLabel.setVisibility(View.VISIBLE);
         } else {
            this.statusLabel.setVisibility(View.GONE);
         }

         if(this.statusLabel.getVisibility() != View.VISIBLE && this.topLabel.getVisibility() != View.VISIBLE) {
            this.transactionLayout.setVisibility(View.GONE);
         } else {
            this.transactionLayout.setVisibility(View.VISIBLE);
         }

         this.statusContainer.setVisibility(View.VISIBLE);
         TextView amountView = (TextView)this.findViewById(AppBarLayout$1.C);
         String formattedAmount = CurrencyFormatter.format(Locales.resolve(this.appLocale.locale), fMessage.paymentTransaction.amount, fMessage.paymentTransaction.currency);
         amountView.setText(formattedAmount);
         if(this.paymentFeatureFlags.isEnabled() && !this.paymentAccountState.isComplete() && fMessage.paymentTransaction.status == 102 && this.paymentManager.getCountryConfig().getCountryAccountHelper() != null && TextUtils.isEmpty(this.paymentManager.getCountryConfig().getCountryAccountHelper().getSelfVpa()) && this.setupView != null) {
            if(this.messageLabel.getVisibility() == View.GONE) {
               this.findViewById(AppBarLayout$1.i).setVisibility(View.GONE);
            } else {
               this.findViewById(AppBarLayout$1.i).setVisibility(View.VISIBLE);
            }

            TextView setupText = (TextView)this.setupView.findViewById(AppBarLayout$1.g);
            FontUtils.applyMediumFont(setupText);
            this.setupView.setVisibility(View.VISIBLE);
            this.setupView.setOnClickListener(new PaymentSetupClickListener(this));
         } else if(this.setupView != null) {
            this.setupView.setVisibility(View.GONE);
         }

         if(this.actionView != null) {
            if(this.paymentFeatureFlags.isEnabled()) {
               PaymentTransaction transaction = fMessage.paymentTransaction;
               int transactionErrorCode = Utils.parseInt(transaction.errorCode, -1);
               if(transaction.type == 1 && transaction.messageFromMe && transaction.isPending() && transaction.status != 405 && transaction.status != 407 && transactionErrorCode != 441 && transactionErrorCode != 410 && transactionErrorCode != 11455) {
                  this.findViewById(AppBarLayout$1.uc).setVisibility(this.messageLabel.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
                  TextView actionText = (TextView)this.actionView.findViewById(AppBarLayout$1.ua);
                  FontUtils.applyMediumFont(actionText);
                  this.actionView.setVisibility(View.VISIBLE);
                  this.findViewById(AppBarLayout$1.ua).setOnClickListener(new PendingPaymentClickListener(this, fMessage));
               } else {
                  this.actionView.setVisibility(View.GONE);
               }
            } else {
               this.actionView.setVisibility(View.GONE);
            }
         }

         if(this.actionButtonsView != null) {
            if(fMessage.paymentTransaction.isRequest() && this.meManager.isMe(fMessage.paymentTransaction.payerJid)) {
               PaymentTransaction requestTransaction = this.paymentManager.transactionStore.getByMessageId(fMessage.key.id);
               TextView primaryButton = (TextView)this.findViewById(AppBarLayout$1.sB);
               TextView secondaryButton = (TextView)this.findViewById(AppBarLayout$1.sA);
               this.actionButtonsView.setVisibility(View.VISIBLE);
               this.findViewById(AppBarLayout$1.sx).setVisibility(this.messageLabel.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
               Contact chatContact = this.contactStore.getContact(fMessage.key.remoteJid);
               boolean restricted = chatContact.isGroup() && this.groupParticipants.isMember(chatContact.jid) && chatContact.announcementOnly && !this.groupParticipants.isAdmin(chatContact.jid);
               if(requestTransaction != null && !requestTransaction.isPending() || restricted) {
                  primaryButton.setEnabled(false);
                  primaryButton.setOnClickListener(null);
                  primaryButton.setTextColor(ContextCompat.getColor(this.getContext(), Colors.requestButtonDisabled));
                  secondaryButton.setEnabled(false);
                  secondaryButton.setOnClickListener(null);
                  secondaryButton.setTextColor(ContextCompat.getColor(this.getContext(), Colors.requestSecondaryButtonDisabled));
               } else {
                  primaryButton.setEnabled(true);
                  primaryButton.setTextColor(ContextCompat.getColor(this.getContext(), Colors.requestButton));
                  secondaryButton.setEnabled(true);
                  secondaryButton.setTextColor(ContextCompat.getColor(this.getContext(), Colors.requestSecondaryButton));
                  primaryButton.setOnClickListener(new RequestPrimaryClickListener(this, fMessage));
                  secondaryButton.setOnClickListener(new RequestSecondaryClickListener(this, fMessage));
               }
            } else {
               this.actionButtonsView.setVisibility(View.GONE);
            }
         }

         if(detailsEnabled) {
            this.bubbleContainer.setOnClickListener(new TransactionClickListener(this, fMessage));
         }

         PaymentsIconView iconView = (PaymentsIconView)this.findViewById(AppBarLayout$1.ps);
         String iconText = PaymentTextHelper.getIconText(fMessage.paymentTransaction);
         if(TextUtils.isEmpty(iconText)) {
            iconView.setVisibility(View.GONE);
         } else {
            iconView.setTextColor(this.getResources().getColor(PaymentTextHelper.getIconColor(fMessage.paymentTransaction)));
            iconView.setText(iconText);
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)iconView.getLayoutParams();
            if(detailsEnabled) {
               iconParams.gravity = Gravity.CENTER;
            } else {
               iconParams.gravity = Gravity.TOP;
            }

            iconView.setLayoutParams(iconParams);
         }

         if(detailsEnabled) {
            PaymentTransaction linkedTransaction;
            if(!TextUtils.isEmpty(fMessage.paymentTransaction.linkedTransactionId)) {
               linkedTransaction = this.paymentManager.transactionStore.getById(fMessage.paymentTransaction.linkedTransactionId, null);
            } else {
               linkedTransaction = null;
            }

            if(linkedTransaction != null) {
               TextView receiptTitle = (TextView)this.findViewById(AppBarLayout$1.sC);
               String receiptLabel = this.paymentTextHelper.getTitle(linkedTransaction);
               String receiptText = this.appLocale.getString(b_2$5.tM, new Object[]{receiptLabel, this.paymentTextHelper.getSenderName(linkedTransaction)});
               SpannableStringBuilder receiptBuilder = new SpannableStringBuilder(receiptText);
               receiptBuilder.setSpan(new EmphasisSpan(this.getContext()), 0, receiptLabel.length(), 0);
               receiptTitle.setText(receiptBuilder, TextView.BufferType.SPANNABLE);
               TextView receiptAmount = (TextView)this.findViewById(AppBarLayout$1.sE);
               String receiptAmountText = CurrencyFormatter.format(Locales.resolve(this.appLocale.locale), linkedTransaction.amount, linkedTransaction.currency);
               receiptAmount.setText(receiptAmountText);
               this.receiptView.setVisibility(View.VISIBLE);
               this.receiptView.setOnClickListener(new LinkedTransactionClickListener(this, linkedTransaction));
            } else {
               this.receiptView.setVisibility(View.GONE);
            }
         } else {
            this.receiptView.setVisibility(View.GONE);
            this.bubbleContainer.setOnClickListener(null);
         }
      } else {
         this.statusContainer.setVisibility(View.GONE);
         if(this.setupView != null) {
            this.setupView.setVisibility(View.GONE);
         }

         if(this.actionView != null) {
            this.actionView.setVisibility(View.GONE);
         }

         this.topLabel.setVisibility(View.VISIBLE);
         this.topLabel.setText(this.appLocale.getString(b_2$5.tK));
         this.topLabel.setTypeface(this.topLabel.getTypeface(), Typeface.ITALIC);
         this.bubbleContainer.setOnClickListener(null);
         this.transactionLayout.setVisibility(View.GONE);
         this.statusLabel.setVisibility(View.GONE);
         this.receiptView.setVisibility(View.GONE);
         if(this.actionButtonsView != null) {
            this.actionButtonsView.setVisibility(View.GONE);
         }
      }

      this.bubbleContainer.setOnLongClickListener(this.longClickListener);
   }

   final void openTransactionMessage(PaymentTransaction transaction) {
      Jid remoteJid = !TextUtils.isEmpty(transaction.messageRemoteJid) ? this.jidParser.parse(transaction.messageRemoteJid) : null;
      FMessage message = this.messageStore.getMessageByKey(new FMessage.Key(remoteJid, transaction.messageFromMe, transaction.messageId));
      if(message != null && this.getContext() instanceof Conversation) {
         ((Conversation)this.getContext()).goToMessage(message);
      }
   }

   @Override
   public final void bind(FMessage fMessage, boolean force) {
      boolean messageChanged = fMessage != this.getFMessage();
      super.bind(fMessage, force);
      if(force || messageChanged) {
         this.updatePaymentViews();
      }

   }

   private void startPayment(FMessage fMessage, boolean withNote, boolean fromRequest) {
      if(this.blockList.contains(fMessage.paymentTransaction.receiverJid)) {
         Contact contact = this.contactStore.getContact(fMessage.paymentTransaction.receiverJid);
         UnblockDialogFragment fragment = UnblockDialogFragment.newInstance(this.appLocale.getString(b_2$5.tH, new Object[]{this.contactNames.getDisplayName(contact)}), false, new UnblockThenPayListener(this, fMessage));
         ((DialogActivity)this.getContext()).showDialogFragment(fragment);
         return;
      }

      Intent intent = Utils.createPaymentIntent(this.getContext(), this.paymentManager, this.paymentAccountState, true);
      intent.putExtra("extra_payment_preset_amount", this.currencyManager.getCurrency().format(Locales.resolve(this.appLocale.locale), fMessage.paymentTransaction.amount, false));
      if(fMessage.key.remoteJid.contains("-")) {
         intent.putExtra("extra_jid", fMessage.key.remoteJid);
         intent.putExtra("extra_receiver_jid", fMessage.paymentTransaction.receiverJid);
      } else {
         intent.putExtra("extra_jid", fMessage.paymentTransaction.receiverJid);
      }

      if(fromRequest) {
         intent.putExtra("extra_conversation_message_type", 3);
         intent.putExtra("extra_request_key", fMessage.key.id);
      }

      if(withNote) {
         intent.putExtra("extra_payment_note", fMessage.getText());
         intent.putExtra("extra_conversation_message_type", 1);
         if(fMessage.mentionedJids != null) {
            intent.putStringArrayListExtra("extra_mentioned_jids", new ArrayList<>(fMessage.mentionedJids));
         }
      }

      this.getContext().startActivity(intent);
   }

   final void openTransactionDetails(FMessage fMessage) {
      ParcelableMessageKey parcelableKey;
      if(fMessage.paymentTransaction.isIncoming() && fMessage.paymentTransaction.isPending()) {
         PaymentTransaction requestTransaction = this.paymentManager.transactionStore.getByMessageId(fMessage.key.id);
         if(requestTransaction != null) {
            Jid remoteJid = !TextUtils.isEmpty(requestTransaction.messageRemoteJid) ? this.jidParser.parse(requestTransaction.messageRemoteJid) : null;
            parcelableKey = new ParcelableMessageKey(new FMessage.Key(remoteJid, requestTransaction.messageFromMe, requestTransaction.messageId));
         } else {
            parcelableKey = new ParcelableMessageKey(fMessage.key);
         }
      } else {
         parcelableKey = new ParcelableMessageKey(fMessage.key);
      }

      Intent intent = new Intent(this.getContext(), this.paymentManager.getCountryConfig().getPaymentTransactionDetailByCountry());
      intent.putExtra("extra_message_key", parcelableKey);
      this.getContext().startActivity(intent);
   }

   final void declineRequest(FMessage fMessage) {
      if(this.networkStateManager.isConnected()) {
         PaymentRequestDeclinedMessage message = this.paymentMessageBuilder.buildDeclineRequest(fMessage.key.remoteJid, this.clock.currentTime(), fMessage.key.id, fMessage.remoteResource);
         this.paymentMessageSender.send(message);
         int previousStatus = fMessage.paymentTransaction.status;
         fMessage.paymentTransaction.status = 15;
         fMessage.paymentTransaction.timestamp = this.clock.currentTime();
         if(this.paymentManager.transactionStore.updateStatus(fMessage.key, fMessage.paymentTransaction, previousStatus, -1L, 0)) {
            this.refreshContent();
            this.paymentCache.notifyUpdated(fMessage.paymentTransaction);
            this.messageObservable.notifyMessageChanged(fMessage, 16);
         }
      }
   }

   final void payRequest(FMessage fMessage) {
      this.startPayment(fMessage, false, true);
   }

   final void sendAgain(FMessage fMessage) {
      this.startPayment(fMessage, true, false);
   }

   @Override
   protected final int getBubbleAlpha() {
      return 255;
   }

   @Override
   protected final int getCenteredLayoutId() {
      return o.bi;
   }

   @Override
   protected final int getIncomingLayoutId() {
      return o.bi;
   }

   @Override
   final int getMainChildMaxWidth() {
      int baseWidth = (int)this.getResources().getDimension(a_2.cw);
      return baseWidth + (int)this.getResources().getDimension(a_2.cx) * 2;
   }

   @Override
   protected final int getOutgoingLayoutId() {
      return o.bj;
   }

   @Override
   protected final boolean isBubbleTailHidden() {
      return false;
   }

   @Override
   protected final void setFMessage(FMessage fMessage) {
      Checks.check(fMessage.paymentTransaction != null);
      super.setFMessage(fMessage);
   }

   @Override
   public final void refreshContent() {
      super.refreshContent();
      this.updatePaymentViews();
   }

   final void cancelRequest() {
      if(this.networkStateManager.isConnected()) {
         FMessage fMessage = this.getFMessage();
         PaymentRequestCancelledMessage message = this.paymentMessageBuilder.buildCancelRequest(fMessage.key.remoteJid, this.clock.currentTime(), fMessage.key.id, fMessage.remoteResource);
         this.paymentMessageSender.send(message);
         int previousStatus = fMessage.paymentTransaction.status;
         fMessage.paymentTransaction.status = 18;
         fMessage.paymentTransaction.timestamp = this.clock.currentTime();
         if(this.paymentManager.transactionStore.updateStatus(fMessage.key, fMessage.paymentTransaction, previousStatus, -1L, 0)) {
            this.refreshContent();
            this.paymentCache.notifyUpdated(fMessage.paymentTransaction);
            this.messageObservable.notifyMessageChanged(fMessage, 16);
         }
      }
   }
}
