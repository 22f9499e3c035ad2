/*
 * Lists one chat's payment messages as rows and keeps them current. onCreate fills the list from
 * the store, then registers an observer that rebinds a known row or appends a row for a new
 * payment message of this chat. rows maps message keys to their rows for the observer and for
 * goToMessage. onResume and onPause keep the jid in the shared open-chat set.
 */
package com.velvolio;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velvolio.conversationrow.PaymentMessageRow;
import com.velvolio.data.Contact;
import com.velvolio.data.MessageObservable;
import com.velvolio.data.MessageObserver;
import com.velvolio.data.MessageStore2;
import com.velvolio.protocol.FMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat screen of one jid: its newest messages that carry a payment, oldest first, each in a
 * PaymentMessageRow that follows the store's notices.
 */
public class Conversation extends DialogActivity {

    /** The chats whose screen is shown now. */
    public static final class OpenChats {
        /**
         * A concurrent set, so isOpen can be called from any thread while this screen's lifecycle
         * adds and removes entries.
         */
        private final Set<String> jids = ConcurrentHashMap.newKeySet();

        public boolean isOpen(String jid) {
            return jids.contains(jid);
        }
    }

    private static final OpenChats OPEN_CHATS = new OpenChats();

    public static OpenChats getOpenChats() {
        return OPEN_CHATS;
    }

    public static Intent createIntent(Context context, String jid) {
        return new Intent(context, Conversation.class).putExtra("jid", jid);
    }

    public static Intent createIntent(Context context, Contact contact) {
        return createIntent(context, contact.jid);
    }

    private final Map<FMessage.Key, PaymentMessageRow> rows = new HashMap<>();
    private ScrollView scrollView;
    private LinearLayout list;

    private final MessageObserver messageObserver = new MessageObserver() {
        @Override
        public void onMessageChanged(FMessage message, int change) {
            // A known row is rebound in place. A message not yet shown gets a new row, appended at
            // the bottom, only if it belongs to this chat and carries a payment.
            PaymentMessageRow row = rows.get(message.key);
            if (row != null) {
                row.bind(message, true);
            } else if (message.key.remoteJid.equals(jid()) && message.paymentTransaction != null) {
                addRow(message);
            }
        }
    };

    private String jid() {
        return getIntent().getStringExtra("jid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
        MessageStore2 store = MessageStore2.getInstance();
        // Rows are added from the cursor's last row back to its first, in reverse cursor order.
        // try-with-resources closes the cursor even if building a row throws.
        try (Cursor cursor = store.getMessageCursorIndexed(jid(), 1L, 100).cursor) {
            for (boolean more = cursor.moveToLast(); more; more = cursor.moveToPrevious()) {
                FMessage message = store.getMessageFromCursor(cursor, jid());
                if (message != null && message.paymentTransaction != null) {
                    addRow(message);
                }
            }
        }
        // Registered only after the initial fill. onDestroy unregisters it, so the store stops
        // calling into a destroyed screen.
        MessageObservable.INSTANCE.registerObserver(messageObserver);
    }

    @Override
    protected void onDestroy() {
        MessageObservable.INSTANCE.unregisterObserver(messageObserver);
        super.onDestroy();
    }

    private void addRow(FMessage message) {
        PaymentMessageRow row = new PaymentMessageRow(this, message);
        rows.put(message.key, row);
        list.addView(row);
    }

    /** Scrolls to the message's row; a message of another chat opens that chat. */
    public void goToMessage(FMessage message) {
        View row = rows.get(message.key);
        if (row != null) {
            // getTop is the row's offset inside the list, which is the scroll view's only child.
            // Scrolling to it brings the row to the top.
            scrollView.scrollTo(0, row.getTop());
        } else {
            // Any message without a row here, even one of this same chat, starts a new chat screen
            // for its remote jid.
            startActivity(createIntent(this, message.key.remoteJid));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (jid() != null) {
            // The jid counts as open only between onResume and onPause. A screen without a jid
            // extra is never recorded.
            OPEN_CHATS.jids.add(jid());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (jid() != null) {
            OPEN_CHATS.jids.remove(jid());
        }
    }
}
