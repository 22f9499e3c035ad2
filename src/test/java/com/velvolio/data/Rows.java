package com.velvolio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvolio.data.db.Database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/** Writes rows into the app's database for the tests; each test uses jids of its own. */
final class Rows {

    static final String SELECT = "SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages WHERE _id=?";

    static Database db() {
        return MessagesDatabase.getInstance().helper.getWritableDatabase();
    }

    static long row(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.putObject((String) pairs[i], pairs[i + 1]);
        }
        return db().insertOrThrow(table, values);
    }

    /** A message row: jid, from me, key id, media_wa_type, then more column/value pairs. */
    static long msg(String jid, int fromMe, String id, int type, Object... pairs) {
        Object[] all = new Object[pairs.length + 12];
        System.arraycopy(new Object[]{"key_remote_jid", jid, "key_from_me", fromMe, "key_id", id, "media_wa_type", type, "timestamp", 1000L, "needs_push", 0}, 0, all, 0, 12);
        System.arraycopy(pairs, 0, all, 12, pairs.length);
        return row("messages", all);
    }

    static Cursor byId(long rowId) {
        Cursor cursor = db().rawQuery(SELECT, new String[]{String.valueOf(rowId)});
        cursor.moveToFirst();
        return cursor;
    }

    static byte[] serialize(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return bytes.toByteArray();
    }

    /** Brings the chat list cache up to the chat_list and deleted_chat_jobs rows, as a fresh start reads them. */
    static void reloadChats() {
        ChatListStore.instance.getChats().putAll(new ChatListStore(MessagesDatabase.getInstance()).getChats());
    }
}
