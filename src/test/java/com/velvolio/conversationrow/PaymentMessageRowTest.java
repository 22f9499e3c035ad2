/*
 * Robolectric checks of the payment message row in a chat screen. Each check builds messages
 * carrying payment transactions, then stores and opens them or shows them directly. It then
 * compares the row's texts, visible views and enabled buttons, the activities its clicks start,
 * the status written back to the transaction store and the requests sent to the messaging server.
 * Helpers must run in order: open or show, then row and clicks, then started or stored.
 */
package com.velvolio.conversationrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.AppBarLayout$1;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvolio.App;
import com.velvolio.Conversation;
import com.velvolio.EmphasisSpan;
import com.velvolio.GroupCache;
import com.velvolio.ParcelableMessageKey;
import com.velvolio.UserAccount;
import com.velvolio.data.ContactStore;
import com.velvolio.data.MessageCaches;
import com.velvolio.data.MessageStore2;
import com.velvolio.data.PaymentTransactionStore;
import com.velvolio.data.money.Amount;
import com.velvolio.data.payments.PaymentTransaction;
import com.velvolio.payments.Currency;
import com.velvolio.payments.ui.IndiaUpiPaymentActivity;
import com.velvolio.payments.ui.IndiaUpiPaymentTransactionDetailsActivity;
import com.velvolio.payments.ui.PaymentsAccountSetupActivity;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.MessageFactory;
import com.velvolio.server.MessagingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PaymentMessageRowTest {

    /**
     * Taken once when the class loads, so every message and expiry in a run shares one base time.
     */
    private static final long NOW = System.currentTimeMillis();
    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000, used to turn the expiry column's days into a
     * timestamp.
     */
    private static final long DAY = 86400000L;
    /**
     * The screen opened by open or show. Both row and started read from it, and show fills it with
     * an empty chat while it is still null.
     */
    private Conversation chat;

    @Before
    public void setUp() {
        // Turns payments on with the account set up. It then names four contacts by capitalising
        // the jid's user part, so "show" becomes "Show", the name the title and dialog checks look
        // for.
        settings(true, true);
        for (String jid : new String[]{"ann", "show", "block", "sam"}) {
            ContactStore.getInstance().getContact(jid + "@s.example.net").contactInfo = jid.substring(0, 1).toUpperCase() + jid.substring(1);
        }
    }

    private static void settings(boolean enabled, boolean setUp) {
        // Sets my own number and both payment flags, and clears my payment id and the block list,
        // so changes made by one check do not leak into the next.
        App.getSettings().edit().putString("me_user", "15550001").putBoolean("payments_enabled", enabled)
                .putBoolean("payments_account_set_up", setUp).remove("payments_self_vpa").remove("block_list").commit();
    }

    private static String me() {
        return UserAccount.getInstance().getMe().jid;
    }

    /** A message (key id pm-id) of the chat jid carrying a payment of type and status; in a group, Ann's or to Ann. */
    private static FMessage pay(String jid, String id, boolean fromMe, int type, int status, Consumer<PaymentTransaction> more) {
        // The pm- prefix lines up with stored, which looks up by "pm-" plus id, and with linked
        // ids such as t-pm-d9.
        id = "pm-" + id;
        FMessage m = MessageFactory.create(new FMessage.Key(jid, fromMe, id), NOW, (byte) 0);
        // A jid with a hyphen is treated as a group: Ann is the other party and the sender of a
        // received message. In a one-to-one chat the chat jid itself is the other party.
        String other = jid.contains("-") ? "ann@s.example.net" : jid;
        m.remoteResource = jid.contains("-") && !fromMe ? other : null;
        PaymentTransaction t = new PaymentTransaction();
        t.id = "t-" + id;
        t.messageRemoteJid = jid;
        t.messageFromMe = fromMe;
        t.messageId = id;
        t.type = type;
        t.status = status;
        t.senderJid = fromMe ? me() : other;
        // Works out who pays. Type 2 received or type 1 sent makes me the payer, e.g. type 2 with
        // fromMe false gives true ^ false = true. Type 1 received or type 2 sent makes the other
        // party pay me.
        boolean mePays = type == 2 ^ fromMe;
        t.payerJid = mePays ? me() : other;
        t.receiverJid = mePays ? other : me();
        t.amount = new Amount(new BigDecimal("480.00"));
        t.currency = new Currency("INR", 2);
        m.paymentTransaction = t;
        // Runs after every default is set, so the callback can override any field, such as
        // clearing the amount or setting an error code.
        if (more != null) {
            more.accept(t);
        }
        return m;
    }

    /** Stores the messages as received, then opens their chat, which reads them back from the store. */
    private Conversation open(String jid, FMessage... messages) {
        for (FMessage m : messages) {
            PaymentTransactionStore.getInstance().storeTransaction(m.paymentTransaction);
            m.paymentTransaction.setDirty(true);
            MessageStore2.getInstance().storeMessage(m);
        }
        // Invalidating the chat's cached messages makes the chat load them from the store. Idling
        // the main looper then runs anything already posted to it before the activity is built and
        // set up.
        MessageCaches.getInstance().invalidate(jid);
        ShadowLooper.idleMainLooper();
        chat = Robolectric.buildActivity(Conversation.class, Conversation.createIntent(RuntimeEnvironment.getApplication(), jid)).setup().get();
        return chat;
    }

    private PaymentMessageRow row(int index) {
        // Rows are found by position: the content view's first child holds a group whose children
        // are the rows in order, so index 0 is the first stored message.
        ViewGroup list = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        return (PaymentMessageRow) ((ViewGroup) list.getChildAt(0)).getChildAt(index);
    }

    /** A row built straight from the message, in a chat screen. */
    private PaymentMessageRow show(FMessage m) {
        // A row needs a chat activity as its context, so an empty chat is opened when none is open
        // yet. The row built here is not added to that chat's list.
        if (chat == null) {
            open("none@s.example.net");
        }
        return new PaymentMessageRow(chat, m);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        View view = row.findViewById(id);
        // A view the row lacks also counts as hidden, instead of failing.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private Intent started() {
        // Each call takes the next started activity off the shadow's queue, so a second call
        // returns a later intent or null.
        return shadowOf(chat).getNextStartedActivity();
    }

    private static String sent() {
        // All requests the server was asked to send, as one string that checks search for JSON
        // fragments.
        return MessagingServer.getInstance().getRequests().toString();
    }

    private static int stored(String id) {
        // Reads the stored transaction's status by the same pm-prefixed message id that pay gives.
        return PaymentTransactionStore.getInstance().getByMessageId("pm-" + id).status;
    }

    @Test
    public void showsTitleWithNameAmountStatusAndIcon() {
        // A received type 1 payment at status 106. The title must wrap the contact name set in
        // setUp in an emphasis span, and opening the chat must register it as open.
        open("show@s.example.net", pay("show@s.example.net", "s1", false, 1, 106, null));
        PaymentMessageRow row = row(0);
        Spanned title = (Spanned) ((TextView) row.findViewById(AppBarLayout$1.nA)).getText();
        assertEquals("tR Show", title.toString());
        EmphasisSpan name = title.getSpans(0, title.length(), EmphasisSpan.class)[0];
        assertEquals("Show", title.subSequence(title.getSpanStart(name), title.getSpanEnd(name)).toString());
        assertEquals("₹480.00", text(row, AppBarLayout$1.C));
        assertEquals("Complete", text(row, AppBarLayout$1.xu));
        assertEquals("✓", text(row, AppBarLayout$1.ps));
        assertTrue(Conversation.getOpenChats().isOpen("show@s.example.net"));
    }

    @Test
    public void noticesLinkTheirTargetsAndAnInvalidPaymentShowsItsPlaceholder() {
        // Kinds 11 and 12 are used as the message's type byte, with a transaction borrowed from a
        // pay message. Each notice's first clickable span must start a view intent: a tel link for
        // 11 and an https help link for 12.
        for (int kind : new int[]{11, 12}) {
            FMessage m = new FMessage(new FMessage.Key("n@s.example.net", false, "pm-n" + kind), NOW, (byte) kind);
            m.paymentTransaction = pay("n@s.example.net", "n" + kind, false, 1, 17, null).paymentTransaction;
            TextView label = show(m).findViewById(AppBarLayout$1.pr);
            Spanned notice = (Spanned) label.getText();
            assertEquals(kind == 11 ? "ty 26000015" : "iP", notice.toString());
            notice.getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(label);
            Intent link = started();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getDataString(), link.getDataString().startsWith(kind == 11 ? "tel:26000015" : "https://velvolio.example/help/payments?lg="));
        }
        // A payment without an amount falls back to a placeholder title and hides three of the
        // row's views.
        PaymentMessageRow invalid = show(pay("n@s.example.net", "n3", false, 1, 17, t -> t.amount = null));
        assertEquals("tK", text(invalid, AppBarLayout$1.nA));
        assertFalse(shown(invalid, AppBarLayout$1.pq) || shown(invalid, AppBarLayout$1.xv) || shown(invalid, AppBarLayout$1.sD));
    }

    @Test
    public void setupButtonOpensTheCountrySetupScreen() {
        // Payments on but the account not set up, so the waiting payment's setup button must open
        // the setup screen in mode 2.
        settings(true, false);
        open("setup@s.example.net", pay("setup@s.example.net", "u1", false, 1, 102, null));
        row(0).findViewById(AppBarLayout$1.h).performClick();
        Intent setup = started();
        assertEquals(PaymentsAccountSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(2, setup.getIntExtra("extra_setup_mode", 0));
    }

    @Test
    public void requestToMePaysOrDeclines() {
        String group = "trip-1@g.example.net";
        // Two requests from Ann in a group. Row 1's pay button must carry the amount, the group,
        // Ann as receiver, the message type 3 and the second request's key.
        open(group, pay(group, "r1", false, 2, 12, null), pay(group, "r2", false, 2, 12, null));
        row(1).findViewById(AppBarLayout$1.sB).performClick();
        Intent payment = started();
        assertEquals(IndiaUpiPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("480.00", payment.getStringExtra("extra_payment_preset_amount"));
        assertEquals(group, payment.getStringExtra("extra_jid"));
        assertEquals("ann@s.example.net", payment.getStringExtra("extra_receiver_jid"));
        assertEquals(3, payment.getIntExtra("extra_conversation_message_type", 0));
        assertEquals("pm-r2", payment.getStringExtra("extra_request_key"));

        // The first request is not the chat's last message, so its row holds what the store read back.
        PaymentMessageRow row = row(0);
        row.findViewById(AppBarLayout$1.sA).performClick();
        ShadowLooper.idleMainLooper();
        // Declining must store status 15, send a decline naming the group and Ann, update the
        // status text and turn off both answer buttons.
        assertEquals(15, stored("r1"));
        assertTrue(sent(), sent().contains("\"type\":\"payment-request-decline\",\"jid\":\"trip-1@g.example.net\""));
        assertTrue(sent().contains("\"request_id\":\"pm-r1\",\"participant\":\"ann@s.example.net\""));
        assertEquals("Declined", text(row, AppBarLayout$1.xu));
        assertFalse(row.findViewById(AppBarLayout$1.sB).isEnabled() || row.findViewById(AppBarLayout$1.sA).isEnabled());
    }

    @Test
    public void myPendingPaymentIsCancelledOrSentAgain() {
        String jid = "cancel@s.example.net";
        // My own type 1 payment at status 402, with a note and a mention. Dialog item 0 must send
        // it again carrying both, and item 1 must cancel it.
        FMessage mine = pay(jid, "c1", true, 1, 402, null);
        mine.setText("Cab");
        mine.mentionedJids = Arrays.asList("bob@s.example.net");
        open(jid, mine);
        PaymentMessageRow row = row(0);
        row.findViewById(AppBarLayout$1.ua).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent again = started();
        assertEquals("Cab", again.getStringExtra("extra_payment_note"));
        assertEquals(1, again.getIntExtra("extra_conversation_message_type", 0));
        assertEquals(jid, again.getStringExtra("extra_jid"));
        assertEquals(Arrays.asList("bob@s.example.net"), again.getStringArrayListExtra("extra_mentioned_jids"));

        // Same row and button again. This time the cancel must store status 18, send a cancel
        // request and show the new status.
        row.findViewById(AppBarLayout$1.ua).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(18, stored("c1"));
        assertTrue(sent().contains("\"type\":\"payment-request-cancel\",\"jid\":\"cancel@s.example.net\""));
        assertEquals("Cancelled", text(row, AppBarLayout$1.xu));
    }

    @Test
    public void blockedReceiverIsUnblockedFirstThenPaid() {
        // The sender is on the block list, so paying must first ask to unblock and start nothing.
        // Only after the positive button does it start the payment and empty the list.
        App.getSettings().edit().putString("block_list", "block@s.example.net").commit();
        open("block@s.example.net", pay("block@s.example.net", "b1", false, 2, 12, null));
        row(0).findViewById(AppBarLayout$1.sB).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("tH Block", shadowOf(dialog).getMessage().toString());
        assertTrue(started() == null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("pm-b1", started().getStringExtra("extra_request_key"));
        assertEquals("", App.getSettings().getString("block_list", null));
    }

    @Test
    public void tapOpensDetailsAndReceiptOpensLinkedMessage() {
        String jid = "d@s.example.net";
        // The request links to t-pm-d9, which is the id pay gives message d9, stored in another
        // chat. The receipt view must open that chat by its jid.
        open(jid, pay(jid, "d1", false, 2, 12, t -> t.linkedTransactionId = "t-pm-d9"), pay("other@s.example.net", "d9", true, 1, 409, null));
        PaymentMessageRow row = row(0);
        row.findViewById(AppBarLayout$1.lH).performClick();
        Intent details = started();
        assertEquals(IndiaUpiPaymentTransactionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(new FMessage.Key(jid, false, "pm-d1"), ((ParcelableMessageKey) details.getParcelableExtra("extra_message_key")).key);

        assertEquals("Payment tM +15550001", text(row, AppBarLayout$1.sC));
        row.findViewById(AppBarLayout$1.sD).performClick();
        assertEquals("other@s.example.net", started().getStringExtra("jid"));
    }

    @Test
    public void bindRedrawsForAnotherMessageOrWhenForced() {
        FMessage first = pay("bind@s.example.net", "i1", false, 1, 106, null);
        PaymentMessageRow row = show(first);
        // Changes the status on the message the row already shows. Without force the text stays,
        // forcing shows the failed text, and a different message redraws even unforced.
        first.paymentTransaction.status = 406;
        row.bind(first, false);
        assertEquals("Complete", text(row, AppBarLayout$1.xu));
        row.bind(first, true);
        assertEquals("Failed tL uj", text(row, AppBarLayout$1.xu));
        row.bind(pay("bind@s.example.net", "i2", false, 2, 15, null), false);
        assertEquals("Declined", text(row, AppBarLayout$1.xu));
    }

    @Test
    public void statusDetailFollowsStatusErrorAndExpiry() {
        String jid = "sam@s.example.net";
        // Days to expiry become NOW plus that many days, e.g. 2.5 gives NOW + 216000000 ms. The
        // expected text shows 3 for it and 1 for 0.5, while a negative value shows no expiry text.
        Object[][] cases = {
                // status, from me, error code, days to expiry (null: no extra data), previous status, shown
                {102, false, null, 2.5, 0, "Pending tL requestAmountPlural Sam +15550001 requestExpiryPlural 3"},
                {102, false, null, -0.1, 0, "Pending"},
                {102, false, null, null, 0, "Pending"},
                {103, false, null, null, 0, "Failed tL uo"},
                {107, false, null, null, 0, "Failed tL GN"},
                {402, true, null, 0.5, 0, "Pending tL expiredRequestPlural Sam 1"},
                {410, true, null, null, 0, "Failed tL ul Sam"},
                {406, true, "11453", null, 0, "Failed tL uk 20 ₹100,000.00"},
                {407, true, "11454", null, 0, "Failed tL ue UPI PIN"},
                {406, true, "11456", null, 0, "Failed tL uf"},
                {406, true, "11457", null, 0, "Failed tL uh"},
                {406, true, "11458", null, 0, "Failed tL ug"},
                {406, true, "11460", null, 0, "Failed tL ui UPI PIN"},
                {406, true, "11455", null, 0, "Failed"},
                {406, true, "x", null, 0, "Failed tL uj"},
                {406, true, null, null, 0, "Failed tL uj"},
                {408, true, null, 0.0, 402, "Expired tL un Sam"},
                {408, true, null, 0.0, 401, "Expired"},
                {409, true, null, null, 0, "Complete tL um"},
                {17, false, null, null, 0, "Complete"},
        };
        for (Object[] c : cases) {
            // Each row is shown straight from its message, so its text comes from the case's own
            // transaction, with the error code and extra data set in the callback.
            PaymentMessageRow row = show(pay(jid, "x" + c[0], (boolean) c[1], 1, (int) c[0], t -> {
                t.errorCode = (String) c[2];
                t.extraData = c[3] == null ? null : new PaymentTransaction.ExtraData(NOW + (long) ((double) c[3] * DAY), (int) c[4]);
            }));
            assertEquals(Arrays.toString(c), c[5], text(row, AppBarLayout$1.xu));
        }
        // A type 5 payment must hide the status text entirely.
        assertFalse(shown(show(pay(jid, "x5", false, 5, 17, null)), AppBarLayout$1.xu));
    }

    @Test
    public void buttonsFollowStateAccountAndGroupRules() {
        String group = "crew-1@g.example.net";
        ContactStore.getInstance().getContact(group).announcementOnly = true;
        GroupCache.getInstance().getGroupInfo(group).setParticipants(Arrays.asList(me(), "ann@s.example.net"));
        // A request to me: not in a group I may not write to, nor answered already.
        assertTrue(row("open@s.example.net", 2, 12).findViewById(AppBarLayout$1.sB).isEnabled());
        FMessage answered = pay("answered@s.example.net", "a1", false, 2, 12, null);
        // The store holds status 17 for the same message id while the message still carries 12.
        // The disabled pay button shows the row goes by the stored, answered state.
        PaymentTransactionStore.getInstance().storeTransaction(pay("answered@s.example.net", "a1", false, 2, 17, null).paymentTransaction);
        assertFalse(show(answered).findViewById(AppBarLayout$1.sB).isEnabled());
        assertFalse(row(group, 2, 12).findViewById(AppBarLayout$1.sA).isEnabled());
        GroupCache.getInstance().getGroupInfo(group).admins.add(me());
        assertTrue(row(group, 2, 12).findViewById(AppBarLayout$1.sA).isEnabled());
        GroupCache.getInstance().getGroupInfo(group).setParticipants(Arrays.asList("ann@s.example.net"));
        assertTrue(row(group, 2, 12).findViewById(AppBarLayout$1.sA).isEnabled());
        // My pending payment's button: not while at the bank, after some errors, or with payments off.
        assertTrue(shown(row("mine@s.example.net", 1, 402), AppBarLayout$1.ub));
        assertFalse(shown(row("mine@s.example.net", 1, 405), AppBarLayout$1.ub));
        // Error code 441 hides the button even at status 402.
        assertFalse(shown(show(pay("mine@s.example.net", "e1", true, 1, 402, t -> t.errorCode = "441")), AppBarLayout$1.ub));
        // The setup button: a waiting payment to me while my account has no id and is not set up.
        settings(true, false);
        assertTrue(shown(row("in@s.example.net", 1, 102), AppBarLayout$1.h));
        // A payment id alone hides the setup button, and so does a set-up account. Turning
        // payments off hides both buttons.
        App.getSettings().edit().putString("payments_self_vpa", "me@upi").commit();
        assertFalse(shown(row("in@s.example.net", 1, 102), AppBarLayout$1.h));
        settings(true, true);
        assertFalse(shown(row("in@s.example.net", 1, 102), AppBarLayout$1.h));
        settings(false, false);
        assertFalse(shown(row("in@s.example.net", 1, 102), AppBarLayout$1.h) || shown(row("mine@s.example.net", 1, 402), AppBarLayout$1.ub));
    }

    private PaymentMessageRow row(String jid, int type, int status) {
        // Builds a row keyed k plus type and status, e.g. type 1 with status 402 gives key k1402
        // and fromMe true. Only type 1 above 400 counts as mine; everything else is received.
        return show(pay(jid, "k" + type + status, type == 1 && status > 400, type, status, null));
    }
}
