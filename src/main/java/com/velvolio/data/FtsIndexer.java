/*
 * Keeps the messages_fts search table in step with stored messages. getIndexContent picks the one
 * string a message is found by. resetIndex empties the table and refills it from the selected
 * messages rows, storing that string normalized, with docid equal to the message's _id. isReady
 * reads the fts_ready setting, which resetIndex sets to 1 after its refill loop.
 */
package com.velvolio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvolio.TextNormalizer;
import com.velvolio.data.db.Database;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.MessageFactory;
import com.velvolio.util.FtsText;
import com.velvolio.util.Log;

/**
 * The full-text index of messages (messages_fts, docid = the message row). It is ready unless the
 * setting "fts_ready" says 0; resetIndex builds it anew from the messages.
 */
public final class FtsIndexer {

    private static volatile FtsIndexer instance;

    private final MessagesDatabase db;
    private final StorePreferences preferences;

    private FtsIndexer(MessagesDatabase db, StorePreferences preferences) {
        this.db = db;
        this.preferences = preferences;
    }

    public static FtsIndexer getInstance() {
        if (instance == null) {
            synchronized (FtsIndexer.class) {
                if (instance == null) {
                    instance = new FtsIndexer(MessagesDatabase.getInstance(), StorePreferences.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean isReady() {
        // An unset setting counts as ready, because the default passed is 1; only a stored value
        // other than 1 makes the index not ready.
        return preferences.getInt("fts_ready", 1) == 1;
    }

    /** What search finds the message by: its text, its caption or its file name; "" for nothing. */
    public String getIndexContent(FMessage message) {
        // Plain text (media type 0) is found by its text. Any other type is found by its caption,
        // or by its file name when the caption is null, so a captioned photo is found by the
        // caption only.
        String content = message.mediaWaType == 0 ? message.getText() : message.getMediaCaption() != null ? message.getMediaCaption() : message.getMediaName();
        return content == null ? "" : content;
    }

    /** Rebuilds the index from the stored messages, then marks it ready. */
    public void resetIndex() {
        Database database = db.helper.getWritableDatabase();
        database.delete("messages_fts", null, null);
        try (Cursor cursor = database.rawQuery("SELECT _id, key_remote_jid, media_wa_type, data, media_caption, media_name FROM messages WHERE key_remote_jid!='status@broadcast' AND _id>1", null)) {
            while (cursor.moveToNext()) {
                // Each row becomes a bare message only so getIndexContent can choose its string.
                // The key holds just the jid, with fromMe false and an empty id, and the timestamp
                // is 0.
                FMessage message = MessageFactory.create(new FMessage.Key(cursor.getString(1), false, ""), 0L, (byte) cursor.getInt(2));
                message.setData(cursor.getString(3));
                message.setMediaCaption(cursor.getString(4));
                message.setMediaName(cursor.getString(5));
                String content = getIndexContent(message);
                if (!content.isEmpty()) {
                    ContentValues values = new ContentValues(2);
                    values.put("docid", cursor.getLong(0));
                    values.put("content", FtsText.normalize(content, TextNormalizer.getInstance()));
                    database.insert("messages_fts", values);
                }
            }
        }
        // The flag is set only once the loop completes, so an exception during the refill leaves
        // it as it was.
        preferences.putInt("fts_ready", 1);
        Log.i("ftsindexer/reset");
    }
}
