/*
 * Compiles the six insert and update statements that the message store binds with MessageBinder,
 * and remembers the database object they were compiled on. prepare must run before the statements
 * are used. It recompiles only when the helper's writable database is a different object from the
 * last one. close releases all six and forgets that object, so the next prepare compiles them
 * again.
 */
package com.velvolio.data;

import android.database.sqlite.SQLiteStatement;

import com.velvolio.data.db.Database;

/**
 * The message store's prepared statements, compiled on the open database; compiled again after
 * the database was closed and opened anew.
 */
public final class MessageStatements {

    /** The message columns MessageBinder binds, in its order. */
    static final String FIELDS = "status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, received_timestamp, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, media_enc_hash, payment_transaction_id, forwarded, preview_type, receipt_server_timestamp";

    private static volatile MessageStatements instance;

    private final DatabaseHelper helper;
    private Database compiledOn;
    public SQLiteStatement insertMessage;
    public SQLiteStatement insertQuotedMessage;
    public SQLiteStatement updateMessage;
    public SQLiteStatement updateBroadcastMessage;
    public SQLiteStatement updateReceipt;
    public SQLiteStatement updateBroadcastReceipt;

    private MessageStatements(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static MessageStatements getInstance() {
        if (instance == null) {
            synchronized (MessageStatements.class) {
                if (instance == null) {
                    instance = new MessageStatements(MessagesDatabase.getInstance().helper);
                }
            }
        }
        return instance;
    }

    public synchronized void prepare() {
        Database db = helper.getWritableDatabase();
        // Same database object as last time: the compiled statements are still valid, so nothing
        // is done.
        if (db == compiledOn) {
            return;
        }
        // Three key columns plus the 31 FIELDS columns need 34 placeholders: one ? and 33 more.
        String insert = "(key_remote_jid, key_from_me, key_id, " + FIELDS + ") VALUES (?" + ", ?".repeat(33) + ")";
        insertMessage = db.compileStatement("INSERT INTO messages" + insert);
        insertQuotedMessage = db.compileStatement("INSERT INTO messages_quotes" + insert);
        // Turning each comma into =?, gives status=?, needs_push=?, and so on, and the trailing =?
        // completes the last column, receipt_server_timestamp.
        updateMessage = db.compileStatement("UPDATE messages SET " + FIELDS.replace(",", "=?,") + "=? WHERE key_remote_jid=? AND key_from_me=? AND key_id=?");
        // This update matches the user's own message by its id alone, without the chat jid. It
        // sets only part of FIELDS, in its own order.
        updateBroadcastMessage = db.compileStatement("UPDATE messages SET status=?, needs_push=?, data=?, edit_version=?, timestamp=?, media_url=?, media_mime_type=?, media_wa_type=?, media_size=?, media_name=?, media_caption=?, media_hash=?, media_duration=?, origin=?, latitude=?, longitude=?, mentioned_jids=?, thumb_image=?, raw_data=? WHERE key_from_me=1 AND key_id=?");
        updateReceipt = db.compileStatement("UPDATE messages SET status=?, receipt_server_timestamp=?, recipient_count=? WHERE key_remote_jid=? AND key_from_me=? AND key_id=?");
        // Here the row is matched by timestamp instead of by chat jid.
        updateBroadcastReceipt = db.compileStatement("UPDATE messages SET status=?, receipt_server_timestamp=?, recipient_count=? WHERE timestamp=? AND key_from_me=? AND key_id=?");
        compiledOn = db;
    }

    public synchronized void close() {
        if (compiledOn != null) {
            for (SQLiteStatement statement : new SQLiteStatement[]{insertMessage, insertQuotedMessage, updateMessage, updateBroadcastMessage, updateReceipt, updateBroadcastReceipt}) {
                statement.close();
            }
            compiledOn = null;
        }
    }
}
