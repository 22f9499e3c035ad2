/*
 * Wraps one SQLiteOpenHelper for msgstore.db at version 1 and hands out a single shared Database
 * wrapper. On first open, onCreate runs every SCHEMA statement in order. getWritableDatabase
 * creates the wrapper lazily under the instance lock, and getReadableDatabase returns that same
 * wrapper. close drops the wrapper, so the next call opens a new connection.
 */
package com.velvolio.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvolio.data.db.Database;
import com.velvolio.util.Log;

/**
 * Opens the app's one SQLite database, msgstore.db, and makes its schema on first use. Every store
 * works on the Database this hands out.
 */
public final class DatabaseHelper {

    static final String NAME = "msgstore.db";

    /** The message columns every full message select reads, in the stored order. */
    private static final String MESSAGE_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, key_remote_jid TEXT NOT NULL, key_from_me INTEGER, key_id TEXT NOT NULL, status INTEGER, needs_push INTEGER, data TEXT, timestamp INTEGER, media_url TEXT, media_mime_type TEXT, media_wa_type INTEGER, media_size INTEGER, media_name TEXT, media_caption TEXT, media_hash TEXT, media_duration INTEGER, origin INTEGER, latitude REAL, longitude REAL, thumb_image BLOB, remote_resource TEXT, received_timestamp INTEGER, receipt_server_timestamp INTEGER, receipt_device_timestamp INTEGER, read_device_timestamp INTEGER, played_device_timestamp INTEGER, raw_data BLOB, recipient_count INTEGER, participant_hash TEXT, starred INTEGER, quoted_row_id INTEGER, mentioned_jids TEXT, multicast_id TEXT, edit_version INTEGER, media_enc_hash TEXT, payment_transaction_id TEXT, forwarded INTEGER, preview_type INTEGER, send_count INTEGER";

    /**
     * The statements run in array order, so each table exists before the row-1 insert that follows
     * it. messages and messages_quotes share MESSAGE_COLUMNS, so a quoted copy has the same layout
     * as a message. Only messages keeps the unique (key_remote_jid, key_from_me, key_id) key, so
     * one message may be copied into several quote rows. The (key_remote_jid, _id) index serves
     * per-chat lookups ordered by _id, such as MAX(_id) for a new deletion job and the
     * newest-first batches. messages_fts links each entry to its message row through docid.
     */
    static final String[] SCHEMA = {
            "CREATE TABLE messages (" + MESSAGE_COLUMNS + ", UNIQUE(key_remote_jid, key_from_me, key_id))",
            "CREATE INDEX messages_jid_id_index ON messages (key_remote_jid, _id)",
            // Row 1 of both message tables stands for "no message": pointers and deletion thresholds
            // default to it, so real rows start at 2.
            "INSERT INTO messages (_id, key_remote_jid, key_from_me, key_id, status, needs_push, timestamp, media_wa_type) VALUES (1, '-1', 0, '-1', -1, 0, 0, 0)",
            "CREATE TABLE messages_quotes (" + MESSAGE_COLUMNS + ")",
            "INSERT INTO messages_quotes (_id, key_remote_jid, key_from_me, key_id, status, needs_push, timestamp, media_wa_type) VALUES (1, '-1', 0, '-1', -1, 0, 0, 0)",
            "CREATE TABLE chat_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_remote_jid TEXT UNIQUE, message_table_id INTEGER, subject TEXT, creation INTEGER, last_read_message_table_id INTEGER, last_read_receipt_sent_message_table_id INTEGER, archived INTEGER, sort_timestamp INTEGER, mod_tag INTEGER, gen REAL, my_messages INTEGER, plaintext_disabled INTEGER, vcard_ui_dismissed INTEGER, change_number_notified_message_id INTEGER, last_message_table_id INTEGER, unseen_message_count INTEGER, unseen_missed_calls_count INTEGER, unseen_row_count INTEGER, unseen_earliest_message_received_time INTEGER, last_important_message_table_id INTEGER, show_group_description INTEGER)",
            "CREATE TABLE deleted_chat_jobs (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_remote_jid TEXT NOT NULL, block_size INTEGER, deleted_message_id INTEGER, deleted_starred_message_id INTEGER, deleted_message_categories TEXT)",
            "CREATE TABLE status_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_remote_jid TEXT UNIQUE, message_table_id INTEGER, last_read_message_table_id INTEGER, last_read_receipt_sent_message_table_id INTEGER, first_unread_message_table_id INTEGER, autodownload_limit_message_table_id INTEGER, timestamp INTEGER, unseen_count INTEGER, total_count INTEGER)",
            "CREATE TABLE call_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_row_id INTEGER, transaction_id TEXT, timestamp INTEGER, call_result INTEGER)",
            "CREATE TABLE call_log_participant (_id INTEGER PRIMARY KEY AUTOINCREMENT, call_logs_row_id INTEGER, jid TEXT, call_result INTEGER)",
            "CREATE TABLE missed_call_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_row_id INTEGER, transaction_id TEXT, timestamp INTEGER, call_result INTEGER)",
            "CREATE TABLE missed_call_log_participant (_id INTEGER PRIMARY KEY AUTOINCREMENT, call_logs_row_id INTEGER, jid TEXT, call_result INTEGER)",
            "CREATE TABLE frequents (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT NOT NULL, type INTEGER NOT NULL, message_count INTEGER NOT NULL)",
            "CREATE TABLE receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_remote_jid TEXT NOT NULL, key_id TEXT NOT NULL, remote_resource TEXT, receipt_device_timestamp INTEGER, read_device_timestamp INTEGER, played_device_timestamp INTEGER)",
            "CREATE TABLE media_refs (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE, ref_count INTEGER)",
            "CREATE TABLE media_streaming_sidecar (_id INTEGER PRIMARY KEY AUTOINCREMENT, sidecar BLOB, timestamp INTEGER, key_remote_jid TEXT NOT NULL, key_from_me INTEGER, key_id TEXT NOT NULL)",
            "CREATE TABLE message_thumbnails (thumbnail BLOB, timestamp INTEGER, key_remote_jid TEXT NOT NULL, key_from_me INTEGER, key_id TEXT NOT NULL, UNIQUE(key_remote_jid, key_from_me, key_id))",
            "CREATE VIRTUAL TABLE messages_fts USING FTS4(content)",
            "CREATE TABLE messages_vcards (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_row_id INTEGER, sender_jid TEXT, vcard TEXT, chat_jid TEXT)",
            "CREATE TABLE messages_vcards_jids (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_row_id INTEGER, vcard_jid TEXT, vcard_row_id INTEGER)",
            "CREATE TABLE messages_links (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_remote_jid TEXT, message_row_id INTEGER, link_index INTEGER)",
            "CREATE TABLE pay_transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, key_remote_jid TEXT, key_from_me INTEGER, key_id TEXT, type INTEGER, status INTEGER, timestamp INTEGER, sender_jid TEXT, request_key_id TEXT, payer_jid TEXT, receiver_jid TEXT, amount TEXT, currency TEXT, error_code TEXT, expiry INTEGER, previous_status INTEGER, linked_id TEXT)",
            "CREATE TABLE tmp_transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, tmp_id TEXT UNIQUE, key_remote_jid TEXT, key_from_me INTEGER, key_id TEXT, timestamp INTEGER)",
    };

    private final SQLiteOpenHelper openHelper;
    /**
     * The shared wrapper is null until it is first asked for, and null again after close. It is
     * read and written only inside the synchronized methods.
     */
    private Database database;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper opens the file lazily, on the first getWritableDatabase call, not in
        // this constructor.
        this.openHelper = new SQLiteOpenHelper(context, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                Log.i("msgstore/create");
                // SQLiteOpenHelper runs onCreate inside a transaction. If any statement throws,
                // none of the schema is kept and the version is not recorded, so the next open
                // tries the whole list again.
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized Database getWritableDatabase() {
        // The method is synchronized, so two threads asking at once get the same Database rather
        // than two wrappers of the connection.
        if (database == null) {
            // openHelper.getWritableDatabase may create or open the file here, and this is where
            // onCreate runs on first use.
            database = new Database(openHelper.getWritableDatabase());
        }
        return database;
    }

    /** Closes the connection; the next get opens it again. */
    public synchronized void close() {
        openHelper.close();
        // Clearing the field after closing is what makes the next getWritableDatabase build a new
        // wrapper over a reopened connection.
        database = null;
    }

    /** The same connection as getWritableDatabase: readers see the writers' rows at once. */
    public Database getReadableDatabase() {
        // This method is not synchronized itself; the lock is taken inside getWritableDatabase.
        return getWritableDatabase();
    }
}
