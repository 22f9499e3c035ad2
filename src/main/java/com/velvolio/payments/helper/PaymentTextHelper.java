package com.velvolio.payments.helper;

import android.util.Pair;

import com.velvolio.LocaleStrings;
import com.velvolio.R;
import com.velvolio.UserAccount;
import com.velvolio.contact.ContactNames;
import com.velvolio.data.Contact;
import com.velvolio.data.ContactStore;
import com.velvolio.data.payments.PaymentTransaction;
import com.velvolio.payments.PaymentManager;
import com.velvolio.protocol.FMessage;
import com.velvolio.system.Clock;

import java.text.NumberFormat;

/**
 * The texts and colours a payment is shown with: the names of its people, its status, its title
 * and the time left until it expires.
 */
public final class PaymentTextHelper {

	private static volatile PaymentTextHelper instance;

	public final LocaleStrings appLocale;
	public final PaymentManager paymentManager;
	private final ContactStore contactStore;
	private final ContactNames contactNames;
	private final Clock clock;

	private PaymentTextHelper(LocaleStrings appLocale, PaymentManager paymentManager, ContactStore contactStore, ContactNames contactNames, Clock clock) {
		this.appLocale = appLocale;
		this.paymentManager = paymentManager;
		this.contactStore = contactStore;
		this.contactNames = contactNames;
		this.clock = clock;
	}

	public static PaymentTextHelper getInstance() {
		if (instance == null) {
			synchronized (PaymentTextHelper.class) {
				if (instance == null) {
					instance = new PaymentTextHelper(LocaleStrings.getInstance(), PaymentManager.getInstance(), ContactStore.getInstance(), ContactNames.getInstance(), Clock.getInstance());
				}
			}
		}
		return instance;
	}

	private String name(String jid) {
		return jid == null ? "" : contactNames.getDisplayName(contactStore.getContact(jid));
	}

	/** Who sent the payment's message. */
	public String getSenderName(PaymentTransaction transaction) {
		return name(transaction.senderJid);
	}

	/** Whom it goes to: a request's payer, a payment's receiver. */
	public String getReceiverName(PaymentTransaction transaction) {
		return name(transaction.isRequest() ? transaction.payerJid : transaction.receiverJid);
	}

	/** Who is to get the money. */
	public String getRequesterName(PaymentTransaction transaction) {
		return name(transaction.receiverJid);
	}

	public String getMessageAuthorName(FMessage message) {
		if (message.key.fromMe) {
			Contact me = UserAccount.getInstance().getMe();
			return me == null ? "" : contactNames.getDisplayName(me);
		}
		return name(message.remoteResource != null ? message.remoteResource : message.key.remoteJid);
	}

	public String getTitle(PaymentTransaction transaction) {
		return appLocale.getString(transaction.isRequest() ? R.string.payment_title_request : transaction.type == 10 ? R.string.payment_title_refund : R.string.payment_title_payment);
	}

	public long getExpiry(PaymentTransaction transaction) {
		return transaction.extraData.getExpiry();
	}

	/** The whole days left until expiry (a part day counts) with their number written out; null once expired. */
	public Pair<Integer, String> getTimeLeft(long expiry) {
		long left = expiry - clock.currentTime();
		if (left <= 0) {
			return null;
		}
		int days = (int) ((left + 86400000L - 1) / 86400000L);
		return new Pair<>(days, NumberFormat.getInstance(appLocale.locale).format(days));
	}

	/** 0: pending, 1: complete, 2: failed, 3: declined, 4: cancelled, 5: expired, -1: none. */
	private static int state(PaymentTransaction transaction) {
		if (transaction.isPending()) {
			return 0;
		}
		switch (transaction.status) {
			case 17: case 101: case 106: case 409:
				return 1;
			case 103: case 104: case 107: case 403: case 406: case 407: case 410:
				return 2;
			case 15:
				return 3;
			case 13: case 18:
				return 4;
			case 16: case 408:
				return 5;
			default:
				return -1;
		}
	}

	private static final int[] STATUS_TEXTS = {R.string.payment_status_pending, R.string.payment_status_complete, R.string.payment_status_failed, R.string.payment_status_declined, R.string.payment_status_cancelled, R.string.payment_status_expired};
	private static final int[] STATUS_COLORS = {R.color.payment_pending, R.color.payment_complete, R.color.payment_failed, R.color.payment_closed, R.color.payment_closed, R.color.payment_closed};

	/** The status in a word, or "" for a status that is not shown. */
	public String getStatusText(PaymentTransaction transaction) {
		int state = state(transaction);
		return state < 0 ? "" : appLocale.getString(STATUS_TEXTS[state]);
	}

	/** The colour id of the status text, or 0. */
	public static int getStatusColor(PaymentTransaction transaction) {
		int state = state(transaction);
		return state < 0 ? 0 : STATUS_COLORS[state];
	}

	/** The icon's glyph: pending, complete or failed; "" for none. */
	public static String getIconText(PaymentTransaction transaction) {
		int state = state(transaction);
		return state == 0 ? "\u2026" : state == 1 ? "\u2713" : state == 2 ? "!" : "";
	}

	public static int getIconColor(PaymentTransaction transaction) {
		return getStatusColor(transaction);
	}
}
