package com.velvolio.data;

import android.database.Cursor;

import com.velvolio.protocol.MessageFactory;
import com.velvolio.system.Clock;

/**
 * The plaintext-disabled marker of chats: the user's system message with action 19 (a row with
 * key_from_me 1, media_wa_type 0, status 6, media_size 19) that starts a chat.
 */
public final class PlaintextMessageStore {

    private static volatile PlaintextMessageStore instance;

    public final MessageFactory messageFactory;
    public final Clock clock;
    private final MessagesDatabase db;

    private PlaintextMessageStore(MessageFactory messageFactory, Clock clock, MessagesDatabase db) {
        this.messageFactory = messageFactory;
        this.clock = clock;
        this.db = db;
    }

    public static PlaintextMessageStore getInstance() {
        if (instance == null) {
            synchronized (PlaintextMessageStore.class) {
                if (instance == null) {
                    instance = new PlaintextMessageStore(MessageFactory.getInstance(), Clock.getInstance(), MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    /** On the store's thread: runs whenMissing when the chat has no marker row. */
    public void checkPlaintext(String jid, Runnable whenMissing) {
        HandlerProvider.INSTANCE.getHandler().post(() -> {
            boolean found;
            try (Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT _id FROM messages WHERE key_remote_jid=? AND key_from_me=1 AND media_wa_type=0 AND status=6 AND media_size=19 LIMIT 1", new String[]{jid})) {
                found = cursor.moveToFirst();
            }
            if (!found) {
                whenMissing.run();
            }
        });
    }
}
