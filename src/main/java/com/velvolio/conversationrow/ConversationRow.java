/*
 * Builds a chat message row: the constructor picks the subclass's centred, outgoing or incoming
 * layout from whether the message is a system message and who sent it, adds it as the bubble child
 * with matching background and gravity, then fills the date view. bind and refreshContent rewrite
 * only the time, and measureChildWithMargins caps every child at the subclass's maximum width.
 */
package com.velvolio.conversationrow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvolio.GroupCache;
import com.velvolio.LocaleInflater;
import com.velvolio.LocaleStrings;
import com.velvolio.NumberFormatter;
import com.velvolio.R;
import com.velvolio.TextEmojiLabel;
import com.velvolio.UserAccount;
import com.velvolio.contact.ContactNames;
import com.velvolio.data.ContactStore;
import com.velvolio.data.MessageStore;
import com.velvolio.jid.JidParser;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.FMessageUtils;
import com.velvolio.system.Clock;
import com.velvolio.system.NetworkStateManager;

/**
 * A message in the chat: a bubble from the layout the subclass names (the user's messages at the
 * end, others' at the start, the chat's events centred), at most getMainChildMaxWidth wide, with
 * the message's time in its date wrapper.
 */
public abstract class ConversationRow extends FrameLayout {

   protected final LocaleStrings appLocale;
   protected final NumberFormatter numberFormatter;
   protected final UserAccount meManager = UserAccount.getInstance();
   protected final ContactStore contactStore = ContactStore.getInstance();
   protected final ContactNames contactNames = ContactNames.getInstance();
   protected final GroupCache groupParticipants = GroupCache.getInstance();
   protected final JidParser jidParser = JidParser.getInstance();
   protected final MessageStore messageStore = MessageStore.getInstance();
   protected final NetworkStateManager networkStateManager = NetworkStateManager.getInstance();
   protected final Clock clock = Clock.getInstance();
   /** Hands a long press on a part of the bubble on to the row. */
   protected final View.OnLongClickListener longClickListener = view -> performLongClick();
   protected final View dateWrapper;
   private final TextView dateView;
   private FMessage fMessage;

   protected ConversationRow(Context context, FMessage fMessage) {
      super(context);
      // Each row builds its own LocaleStrings from its context, and numberFormatter is built from
      // it, so these two lines keep this order.
      this.appLocale = new LocaleStrings(context);
      this.numberFormatter = new NumberFormatter(this.appLocale);
      // Stored before anything reads the field; showDate at the end of the constructor reads
      // this.fMessage, not the parameter.
      this.setFMessage(fMessage);
      boolean centered = FMessageUtils.isSystemMessage(fMessage);
      // A system message always takes the centred layout, whoever sent it; otherwise fromMe picks
      // outgoing, else incoming.
      int layout = centered ? this.getCenteredLayoutId() : fMessage.key.fromMe ? this.getOutgoingLayoutId() : this.getIncomingLayoutId();
      View bubble = LocaleInflater.inflate(this.appLocale, LayoutInflater.from(context), layout, this, false);
      // Example: an outgoing message whose subclass hides the tail gets balloon_centered; the
      // tailed balloons apply only when the tail is shown and the message is not centred.
      bubble.setBackgroundResource(this.isBubbleTailHidden() || centered ? R.drawable.balloon_centered : fMessage.key.fromMe ? R.drawable.balloon_outgoing : R.drawable.balloon_incoming);
      // mutate() gives this row its own drawable state, so the alpha does not change the same
      // balloon drawn in other rows.
      bubble.getBackground().mutate().setAlpha(this.getBubbleAlpha());
      ((LayoutParams) bubble.getLayoutParams()).gravity = centered ? Gravity.CENTER_HORIZONTAL : fMessage.key.fromMe ? Gravity.END : Gravity.START;
      this.addView(bubble);
      // Looked up only after addView, since both views sit in the inflated bubble; showDate needs
      // dateView set.
      this.dateWrapper = this.findViewById(R.id.date_wrapper);
      this.dateView = this.findViewById(R.id.date);
      this.showDate();
   }

   public FMessage getFMessage() {
      return this.fMessage;
   }

   protected void setFMessage(FMessage fMessage) {
      this.fMessage = fMessage;
   }

   /** Shows another message in this row, or the same one again when force is set. */
   public void bind(FMessage fMessage, boolean force) {
      // Compared by identity, so an equal but distinct FMessage object is still rebound.
      if (force || fMessage != this.fMessage) {
         this.setFMessage(fMessage);
         this.showDate();
      }
   }

   /** Shows the message's current state. */
   public void refreshContent() {
      this.showDate();
   }

   private void showDate() {
      this.dateView.setText(DateUtils.formatDateTime(this.getContext(), this.fMessage.timestamp, DateUtils.FORMAT_SHOW_TIME));
   }

   protected void setMessageText(String text, TextEmojiLabel label, FMessage fMessage) {
      label.setEmojiText(text, fMessage.mentionedJids);
   }

   /** The text's links open from this row's screen and are drawn in the link colour, not underlined. */
   protected void applyClickableSpans(Spannable text) {
      for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
         String url = link.getURL();
         // Start and end are read before removeSpan, after which the text no longer reports a
         // range for that span.
         int start = text.getSpanStart(link);
         int end = text.getSpanEnd(link);
         text.removeSpan(link);
         // The replacement covers the same range; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
         // either edge out of the link.
         text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
               getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            @Override
            public void updateDrawState(TextPaint paint) {
               // ClickableSpan's default draw state is not applied; only the colour is taken from
               // the paint's link colour.
               paint.setColor(paint.linkColor);
            }
         }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
   }

   @Override
   protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
      int max = this.getMainChildMaxWidth();
      // Example: with a cap of 300, an UNSPECIFIED spec or any spec of size 500 becomes AT_MOST
      // 300, while a spec of size 200 is kept as it is.
      if (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(widthSpec) > max) {
         widthSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
      }
      super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
   }

   protected abstract int getBubbleAlpha();

   protected abstract int getCenteredLayoutId();

   protected abstract int getIncomingLayoutId();

   protected abstract int getOutgoingLayoutId();

   abstract int getMainChildMaxWidth();

   /** A bubble without a tail is drawn with the centred background. */
   protected abstract boolean isBubbleTailHidden();
}
