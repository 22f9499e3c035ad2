package com.velvolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvolio.data.Contact;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat screen of one jid.
 */
public class Conversation extends Activity {

    /** The chats whose screen is shown now. */
    public static final class OpenChats {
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

    private String jid() {
        return getIntent().getStringExtra("jid");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (jid() != null) {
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
