/*
 * Looks up a chat's message of one media type by how far it is from the newest, then loads the
 * full message through MessageStore by its row id.
 */
package com.velvolio.data;

import android.database.Cursor;

import com.velvolio.protocol.FMessage;

/**
 * Finds a stored message by its place in a chat.
 */
public final class MessageLookup {

    private static volatile MessageLookup instance;

    private final MessagesDatabase db;

    private MessageLookup(MessagesDatabase db) {
        this.db = db;
    }

    public static MessageLookup getInstance() {
        if (instance == null) {
            synchronized (MessageLookup.class) {
                if (instance == null) {
                    instance = new MessageLookup(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    /** The chat's index-th newest message of the media type (0: the newest), or null. */
    public FMessage find(String jid, int mediaWaType, int index) {
        long rowId;
        // Ordering by _id descending and skipping index rows picks the wanted row: index 2 skips
        // the two newest and returns the third. Fewer than index+1 matches give no row and null.
        try (Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT _id FROM messages WHERE key_remote_jid=? AND media_wa_type=? ORDER BY _id DESC LIMIT 1 OFFSET ?", new String[]{jid, String.valueOf(mediaWaType), String.valueOf(index)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            rowId = cursor.getLong(0);
        }
        return MessageStore.getInstance().getMessageById(rowId);
    }
}
