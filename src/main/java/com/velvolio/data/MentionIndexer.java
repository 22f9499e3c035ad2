package com.velvolio.data;

import android.content.ContentValues;

/**
 * The index of the texts that mention people or carry contact cards (messages_vcards): one row
 * per text, with the message's row, its sender and its chat. On unless the setting
 * "vcards_ready" says 0.
 */
public final class MentionIndexer {

    private static volatile MentionIndexer instance;

    private final MessagesDatabase db;

    private MentionIndexer(MessagesDatabase db) {
        this.db = db;
    }

    public static MentionIndexer getInstance() {
        if (instance == null) {
            synchronized (MentionIndexer.class) {
                if (instance == null) {
                    instance = new MentionIndexer(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return StorePreferences.getInstance().getInt("vcards_ready", 1) == 1;
    }

    public void index(String text, long rowId, String sender, String chatJid) {
        ContentValues values = new ContentValues(4);
        values.put("message_row_id", rowId);
        values.put("sender_jid", sender);
        values.put("vcard", text);
        values.put("chat_jid", chatJid);
        db.helper.getWritableDatabase().insert("messages_vcards", values);
    }
}
