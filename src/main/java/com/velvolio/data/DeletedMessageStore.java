package com.velvolio.data;

import com.velvolio.data.db.Database;
import com.velvolio.protocol.FMessage;

import java.util.Collection;

/**
 * The rows that belong to messages outside the messages table: the thumbnail, receipts, streaming
 * data, quote, full-text, link and contact card rows. It stores a thumbnail and takes those rows
 * away with their messages.
 */
public final class DeletedMessageStore {

    private static final String[] BY_KEY = {"message_thumbnails", "receipts", "media_streaming_sidecar"};

    private static volatile DeletedMessageStore instance;

    private final MessagesDatabase db;

    private DeletedMessageStore(MessagesDatabase db) {
        this.db = db;
    }

    public static DeletedMessageStore getInstance() {
        if (instance == null) {
            synchronized (DeletedMessageStore.class) {
                if (instance == null) {
                    instance = new DeletedMessageStore(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    /** Stores the message's thumbnail in place of the one it had. */
    public void onAttachmentSaved(byte[] thumbnail, FMessage.Key key) {
        db.replaceKeyRow("message_thumbnails", "thumbnail", thumbnail, key);
    }

    public void onMessageDeleted(FMessage message) {
        Database database = db.helper.getWritableDatabase();
        String[] keyArgs = {message.key.remoteJid, message.key.fromMe ? "1" : "0", message.key.id};
        database.delete("message_thumbnails", "key_remote_jid=? AND key_from_me=? AND key_id=?", keyArgs);
        database.delete("media_streaming_sidecar", "key_remote_jid=? AND key_from_me=? AND key_id=?", keyArgs);
        database.delete("receipts", "key_remote_jid=? AND key_id=?", new String[]{message.key.remoteJid, message.key.id});
        deleteByRow(database, "=?", String.valueOf(message.rowId));
        if (message.quotedRowId > 1) {
            database.delete("messages_quotes", "_id=?", new String[]{String.valueOf(message.quotedRowId)});
        }
    }

    /** After the chat's rows went: what belonged to rows of the chat that are gone. */
    public void onConversationDeleted(String jid) {
        Database database = db.helper.getWritableDatabase();
        String[] args = {jid, jid};
        for (String table : BY_KEY) {
            database.delete(table, "key_remote_jid=? AND key_id NOT IN (SELECT key_id FROM messages WHERE key_remote_jid=?)", args);
        }
        deleteByRow(database, " NOT IN (SELECT _id FROM messages)", null);
    }

    /** After a batch of the chat's rows, keyIds, went. */
    public void onMessagesDeleted(String jid, Collection<String> keyIds) {
        Database database = db.helper.getWritableDatabase();
        for (String keyId : keyIds) {
            for (String table : BY_KEY) {
                database.delete(table, "key_remote_jid=? AND key_id=?", new String[]{jid, keyId});
            }
        }
        deleteByRow(database, " NOT IN (SELECT _id FROM messages)", null);
    }

    /** The full-text, vcard jid and link rows whose message row matches condition. */
    private static void deleteByRow(Database database, String condition, String rowId) {
        String[] args = rowId == null ? null : new String[]{rowId};
        database.delete("messages_fts", "docid" + condition, args);
        database.delete("messages_vcards_jids", "message_row_id" + condition, args);
        database.delete("messages_vcards", "message_row_id" + condition, args);
        database.delete("messages_links", "message_row_id" + condition, args);
    }
}
