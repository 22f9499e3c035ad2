/*
 * Loads chat messages from the SQLite messages table into FMessage objects, looking first in
 * several in-memory caches and hiding rows covered by the chat's latest deleted_chat_jobs entry.
 * getMessageByKey and getMessageById run a filtered query and pass the cursor to
 * getMessageFromCursor. That method checks the caches, builds the message with
 * readMessageFromCursor, attaches any quoted message and stores the result in the shared message
 * cache. Reads hold the read side of the database lock, and isMessageDeleted applies the same
 * deletion rule in memory using the chat list's marks. It also deserializes stored media data and
 * maps stale media file paths onto the current media folder.
 */
package com.velvolio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.velvolio.data.db.Database;
import com.velvolio.debug.DebugFlags;
import com.velvolio.files.FileManager;
import com.velvolio.MediaData;
import com.velvolio.media.upload.MediaUploads;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.MessageFactory;
import com.velvolio.protocol.message.CallMessage;
import com.velvolio.protocol.messages.MediaMessage;
import com.velvolio.protocol.message.SystemMessage;
import com.velvolio.protocol.message.VoipCallMessage;
import com.velvolio.util.Log;
import com.velvolio.util.MediaDataUtils;
import com.velvolio.voipcalling.CallLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import wa.common.util.jid.JidUtils;

/**
 * Process-wide store reached through getInstance; all lookups return the instance held in the
 * shared cache when one exists, so callers of the same key share one object.
 */
public class MessageStore {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built store.
     */
    private static volatile MessageStore instance;

    private final ChatStore chatStore;
    private final MessageCache messageCache;
    private final ChatListStore chatListStore;
    /**
     * Messages not yet persisted, keyed like the cache; consulted by findCachedMessage before the
     * chat store.
     */
    private final Map<FMessage.Key, FMessage> pendingMessages;
    public final DatabaseHelper database;
    /**
     * Read side of the lock owned by MessagesDatabase; holding it keeps these reads from running
     * while another thread holds the matching write lock.
     */
    public final ReentrantReadWriteLock.ReadLock readLock;

    private final PaymentTransactionStore paymentTransactionStore;
    private final CallStore callStore;
    private final VoipCallStore voipCallStore;
    private final FileManager fileManager;

    private MessageStore(ChatListStore chatListStore, FileManager fileManager,
                         ChatStore chatStore,
                         CallStore callStore, VoipCallStore voipCallStore,
                         MessageCaches cache,
                         MessagesDatabase db,
                         PaymentTransactionStore paymentTransactionStore) {
        this.chatListStore = chatListStore;
        this.fileManager = fileManager;
        this.chatStore = chatStore;
        this.callStore = callStore;
        this.voipCallStore = voipCallStore;
        this.paymentTransactionStore = paymentTransactionStore;

        // Both maps come from the shared MessageCaches object, so entries put here are seen by
        // every other holder of that object.
        this.messageCache = cache.messageCache;
        this.pendingMessages = cache.pendingMessages;

        this.database = db.helper;
        this.readLock = db.lock.readLock();
    }

    /**
     * Returns null for a null body, for a payload that is not a MediaData, or when deserialization
     * fails with an I/O or class error; any other throwable is rethrown after the stream is
     * closed.
     */
    public final MediaData decodeMediaData(byte[] body) {
        if (body == null) {
            return null;
        }
        ObjectInputStream mediaDataStream = null;
        try {
            Object data;
            try (ByteArrayInputStream bis = new ByteArrayInputStream(body)) {
                mediaDataStream = new ObjectInputStream(bis);
                data = mediaDataStream.readObject();
            }
            try {
                mediaDataStream.close();
            } catch (IOException e) {
                Log.e("CachedMessageStore/getMessageMediaData", e);
            }
            if (data == null || !(data instanceof MediaData)) {
                return null;
            }
            MediaData mediaData = (MediaData) data;
            // The deserialized object is passed through MediaDataUtils.prepare, and the prepared
            // copy gets its file path remapped before it is returned.
            MediaData preparedMediaData = MediaDataUtils.prepare(mediaData);
            fixMediaFilePath(preparedMediaData);
            return preparedMediaData;
        } catch (IOException | ClassNotFoundException e) {
            Log.e("CachedMessageStore/getMessageMediaData", e);
            if (mediaDataStream != null) {
                try {
                    mediaDataStream.close();
                } catch (IOException closeError) {
                    Log.e("CachedMessageStore/getMessageMediaData", closeError);
                }
            }
            return null;
        } catch (Throwable throwable) {
            if (mediaDataStream != null) {
                try {
                    mediaDataStream.close();
                } catch (IOException closeError) {
                    Log.e("CachedMessageStore/getMessageMediaData", closeError);
                }
            }
            throw throwable;
        }
    }

    /**
     * Dependencies are taken from the other stores' singletons on the first call only; later calls
     * return the same object.
     */
    public static MessageStore getInstance() {
        if (instance == null) {
            synchronized (MessageStore.class) {
                if (instance == null) {
                    instance =
                            new MessageStore(ChatListStore.instance,
                                    FileManager.instance,
                                    ChatStore.getInstance(),
                                    CallStore.getInstance(), VoipCallStore.getInstance(),
                                    MessageCaches.getInstance(),
                                    MessagesDatabase.getInstance(), PaymentTransactionStore.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Package-private lookup by row _id; yields null when the row is missing or hidden by the
     * deletion rule. The unchecked cast means the caller's expected subtype must match the stored
     * type.
     */
    final <T extends FMessage> T getMessageById(long messageId) {
        this.readLock.lock();
        FMessage message = null;
        try {
            // A row is visible if its _id exceeds the latest job's deleted_message_id, or if it is
            // starred and exceeds deleted_starred_message_id (each defaults to 1 with no job), or
            // if the job's category string is present and lacks the row's type in quotes. For
            // example, with deleted_message_id 40, row 41 is visible, while row 30 of type 3 is
            // hidden when the categories contain "3". IFNULL(...,0) turns a NULL outcome into
            // hidden.
            Cursor messagesCursor = this.database.getReadableDatabase().rawQuery(
                    "SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages WHERE _id=? AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)",
                    new String[]{String.valueOf(messageId)});
            if (messagesCursor != null) {
                // The key's remote jid comes from the row itself, since only the _id is known
                // here.
                int keyRemoteJidIndex = messagesCursor.getColumnIndex("key_remote_jid");
                try {
                    // _id identifies one row, and moveToLast takes the last row if several come
                    // back. The nested getMessageFromCursor call re-takes the read lock, which a
                    // ReentrantReadWriteLock allows for the same thread.
                    if (messagesCursor.moveToLast()) {
                        message = getMessageFromCursor(messagesCursor, messagesCursor.getString(keyRemoteJidIndex), false);
                    }
                } finally {
                    messagesCursor.close();
                }
            } else {
                Log.e("CachedMessageStore/getmessage no cursor!");
            }
        } finally {
            this.readLock.unlock();
        }
        return (T) message;
    }

    /**
     * includeDeleted=true also returns messages that isMessageDeleted reports as deleted; false
     * returns null for them. Cached instances are returned as they are, without that check.
     */
    public final <T extends FMessage> T getMessageFromCursor(Cursor cursor, String remoteJid, boolean includeDeleted) {
        // A one-column cursor is taken to hold only row ids, so it is resolved through
        // getMessageById. That method queries the full row and calls back here with the 35-column
        // cursor.
        if (cursor.getColumnCount() == 1) {
            return getMessageById(cursor.getLong(0));
        }
        String keyId = cursor.getString(1);
        // A missing key id or the value "-1" is treated as no message for the chat, and no object
        // is built.
        if (keyId == null || keyId.equals("-1")) {
            Log.w("CachedMessageStore/getmsg/id is null or no messages for jid=" + remoteJid);
            return null;
        }
        boolean fromMe = cursor.getInt(0) == 1;
        final FMessage.Key key = new FMessage.Key(remoteJid, fromMe, keyId);
        // A cache hit returns before the row is parsed, so columns beyond key_id are never read
        // for cached messages.
        FMessage cachedMessage = findCachedMessage(key);
        if (cachedMessage != null) {
            return (T) cachedMessage;
        }
        FMessage message = readMessageFromCursor(this, cursor, key);

        // Hidden rows are returned without being cached or getting their quote loaded.
        boolean messageDeleted = isMessageDeleted(message);
        if (messageDeleted && !includeDeleted) {
            return null;
        }
        String quoteId;
        // A quote is loaded only when quoted_row_id is non-zero. It is read from messages_quotes
        // with the same column order, so readMessageFromCursor can parse it. The quoted object is
        // neither looked up in nor added to the cache.
        if (message.quotedRowId != 0) {
            this.readLock.lock();
            try {
                String quoteQuery = "SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages_quotes WHERE _id=?";
                String[] quoteQueryParams = new String[]{String.valueOf(message.quotedRowId)};
                Cursor quotedCursor = this.database.getReadableDatabase().rawQuery(quoteQuery, quoteQueryParams);

                FMessage quoted = null;
                if (quotedCursor != null) {
                    try {
                        if (quotedCursor.moveToLast()) {
                            quoteId = quotedCursor.getString(1);
                            boolean quotedFromMe = quotedCursor.getInt(0) == 1;
                            String quotedKeyRemoteJid = quotedCursor.getString(quotedCursor.getColumnIndex("key_remote_jid"));
                            quoted = readMessageFromCursor(this, quotedCursor, new FMessage.Key(quotedKeyRemoteJid, quotedFromMe, quoteId));
                            // A quoted message that counts as deleted is dropped, so quotedMessage
                            // stays null rather than exposing hidden content.
                            if (isMessageDeleted(quoted))
                                quoted = null;
                        } else {
                            Log.w("CachedMessageStore/getquoted no quote");
                        }
                    } finally {
                        quotedCursor.close();
                    }
                } else {
                    Log.e("CachedMessageStore/getquoted no cursor!");
                }
                message.quotedMessage = quoted;
            } finally {
                this.readLock.unlock();
            }
        }

        // Another thread may have cached the same key since the first lookup. Re-checking under
        // the cache monitor keeps one object per key: the existing one wins, and the freshly built
        // message and its quote are discarded.
        synchronized (this.messageCache) {
            FMessage existingMessage = findCachedMessage(key);
            if (existingMessage != null) {
                message = existingMessage;
            } else {
                this.messageCache.put(message.key, message);
            }
        }
        return (T) message;
    }

    /**
     * Column positions follow the shared SELECT list: 0 key_from_me, 1 key_id, 2 status, 8
     * media_wa_type, 17 thumb_image, 19 raw_data, 33 _id. Any cursor passed here must use that
     * order, at least up to index 33.
     */
    public static FMessage readMessageFromCursor(final MessageStore store, final Cursor cursor, final FMessage.Key key) {
        byte mediaWaType = (byte) cursor.getInt(8);
        final long timestamp = cursor.getLong(5);
        final int status = cursor.getInt(2);

        // Object deserialized from the thumb_image column
        Object thumbImage = null;

        // The thumbnail is stored as a Java-serialized object, deserialized before the message
        // class is chosen.
        byte[] thumbImageBlob = cursor.getBlob(17);
        if (thumbImageBlob != null) {
            try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(thumbImageBlob))) {
                thumbImage = ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Log.e("CachedMessageStore/readMessageFromCursor", e);
                // When the thumbnail cannot be read and the type is non-zero, the row is rewritten
                // with type 0 and no thumbnail. Building then goes on with type 0, so the same row
                // decodes the same way next time. A type already at 0 leaves the row untouched.
                if (mediaWaType != 0) {
                    Log.d("CachedMessageStore/changeMessageTypeToUndefined");
                    Database writableDb = store.database.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("media_wa_type", (byte) 0);
                    values.put("thumb_image", (byte[]) null);
                    // The row is matched by the full key (jid, from-me flag as "1"/"0", id), not
                    // by _id.
                    if (writableDb.update("messages", values, "key_remote_jid=? AND key_from_me=? AND key_id=?", new String[]{key.remoteJid, key.fromMe ? "1" : "0", key.id}) < 0) {
                        Log.w("CachedMessageStore/changeMessageTypeToUndefined/couldn't change mediaWaType");
                    }
                    mediaWaType = 0;
                    thumbImage = null;
                }
            }
        }
        // Status 6 with type 0 builds a SystemMessage whose int argument comes from column 9
        // (media_size). Every other combination goes through MessageFactory.create by type.
        FMessage message = (status != 6 || mediaWaType != 0) ? MessageFactory.create(key, timestamp, mediaWaType) : new SystemMessage(key, timestamp, cursor.getInt(9));
        message.setThumbImage(thumbImage);

        // For the listed types, the raw_data blob is used when present or when the text data is
        // empty; then dataType is set to 1, even if the blob is null. Otherwise the text column is
        // kept.
        if (message.mediaWaType == 1 || message.mediaWaType == 5 || message.mediaWaType == 3 || message.mediaWaType == 2 || message.mediaWaType == 9 || message.mediaWaType == 13 || message.mediaWaType == 14 || message.mediaWaType == 12 || message.mediaWaType == 16 || message.mediaWaType == 20) {
            byte[] rawData = cursor.getBlob(19);
            if (rawData != null || TextUtils.isEmpty(cursor.getString(4))) {
                message.setRawData(rawData);
                message.dataType = 1;
            } else {
                message.setData(cursor.getString(4));
            }
        } else {
            message.setData(cursor.getString(4));
        }
        // With dataType 0, a null text column becomes "", so such messages carry non-null data.
        if (message.dataType == 0 && message.getData() == null) {
            message.setData("");
        }
        message.rowId = cursor.getLong(33);
        // needs_push counts as true only when the stored value is exactly 2; other non-zero values
        // read as false.
        message.needsPush = cursor.getInt(3) == 2;
        message.setStatus(cursor.getInt(2));
        message.setMediaUrl(cursor.getString(6));
        message.setMediaMimeType(cursor.getString(7));
        message.setMediaSize(cursor.getLong(9));
        message.setMediaName(cursor.getString(10));
        message.setMediaCaption(cursor.getString(11));
        message.setMediaHash(cursor.getString(12));
        message.setMediaEncHash(cursor.getString(28));
        message.setMediaDuration(cursor.getInt(13));
        message.origin = cursor.getInt(14);
        message.setLatitude(cursor.getDouble(15));
        message.setLongitude(cursor.getDouble(16));
        message.remoteResource = cursor.getString(18);
        message.recipientCount = cursor.getInt(20);
        message.participantHash = cursor.getString(21);
        message.starred = cursor.getInt(22) == 1;
        // quotedRowId is set here so getMessageFromCursor can decide afterwards whether to load a
        // quote.
        message.quotedRowId = cursor.getLong(23);
        message.setMulticastId(cursor.getString(25));
        message.editVersion = cursor.getInt(26);
        message.receiptServerTimestamp = cursor.getLong(27);
        // mentioned_jids is stored as a single string that JidUtils.parseJidList splits into jids.
        message.setMentionedJids(JidUtils.parseJidList(cursor.getString(24)));
        message.paymentTransactionId = cursor.getString(29);
        message.setForwarded(cursor.getInt(30));
        message.previewType = cursor.getInt(31);
        message.receivedTimestamp = cursor.getLong(32);

        // Only a MediaMessage whose mediaData is already set after the setters above gets its file
        // path remapped.
        if (message instanceof MediaMessage) {
            MediaData mediaData = ((MediaMessage) message).mediaData;
            if (mediaData != null) {
                store.fixMediaFilePath(mediaData);
            }
        }

        // The payment transaction is looked up by both the message key id and the stored
        // transaction id, and only when the latter is non-empty.
        if (!TextUtils.isEmpty(message.paymentTransactionId)) {
            message.paymentTransaction = store.paymentTransactionStore.getTransaction(message.key.id, message.paymentTransactionId);
        }

        if (message instanceof CallMessage) {
            CallMessage callMessage = (CallMessage) message;
            callMessage.setCalls(store.callStore.getCalls(callMessage));
        } else if (message instanceof VoipCallMessage) {
            VoipCallMessage voipCallMessage = (VoipCallMessage) message;
            // A missing call log leaves the VoIP message's logs unset rather than set to an empty
            // list.
            CallLog callLog = store.voipCallStore.getCallLog(voipCallMessage);
            if (callLog != null) {
                voipCallMessage.setCallLogs(Collections.singletonList(callLog));
            }
        }
        return message;
    }

    /**
     * Returns null for a null key, for a row that is absent, or for a hidden row. The read lock
     * covers both the cache check and the query.
     */
    public final <T extends FMessage> T getMessageByKey(FMessage.Key key) {
        if (key == null) {
            return null;
        }
        this.readLock.lock();
        FMessage msg;
        try {
            msg = findCachedMessage(key);
            if (msg != null) {
                return (T) msg;
            }
            // Same visibility rule as in getMessageById, but each subquery compares with a bound
            // jid instead of messages.key_remote_jid. The four placeholders are therefore all
            // bound to key.remoteJid after the key's three values.
            String visibilityRestriction = "IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=?" +
                    " ORDER BY _id DESC LIMIT 1), 1)" +
                    " OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=" +
                    "?" +
                    " ORDER BY _id DESC LIMIT 1), 1)" +
                    " AND messages.starred=1)" +
                    " OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid" +
                    "=?" +
                    " ORDER BY _id DESC LIMIT 1) IS NOT NULL" +
                    " AND (SELECT deleted_chat_jobs.deleted_message_categories" +
                    " FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=" +
                    "?" +
                    " ORDER BY _id DESC LIMIT 1) NOT LIKE" +
                    " '%\"'|| messages.media_wa_type ||'\"%')), 0)";
            // This SELECT stops at _id and omits key_remote_jid, which is fine because
            // readMessageFromCursor reads no column past index 33.
            Cursor messagesCursor = this.database.getReadableDatabase().rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND key_from_me=? AND key_id=? AND " + visibilityRestriction, new String[]{key.remoteJid, String.valueOf(key.fromMe ? 1 : 0), key.id, key.remoteJid, key.remoteJid, key.remoteJid, key.remoteJid});
            if (messagesCursor != null) {
                try {
                    if (messagesCursor.moveToLast()) {
                        msg = getMessageFromCursor(messagesCursor, key.remoteJid, false);
                    }
                } finally {
                    messagesCursor.close();
                }
            } else {
                Log.e("CachedMessageStore/getmessage no cursor!");
            }
        } finally {
            this.readLock.unlock();
        }
        return (T) msg;
    }

    /**
     * Relative paths are resolved through FileManager.getMediaFile. Absolute paths under external
     * storage are kept as they are.
     */
    private void fixMediaFilePath(MediaData mediaData) {
        if (mediaData.file != null) {
            if (!mediaData.file.isAbsolute()) {
                mediaData.file = this.fileManager.getMediaFile(mediaData.file.getPath());
                return;
            }
            if (!mediaData.file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                // An absolute path outside external storage is cut at the fixed media folder
                // marker. For example, "/old/root/<marker>Images/a.jpg" becomes
                // getMediaFile("<marker>Images/a.jpg"). A path without the marker (index -1) is
                // left unchanged.
                int mediaSegmentIndex = mediaData.file.getAbsolutePath().indexOf("Media/WhatsApp ");
                if (mediaSegmentIndex > 0) {
                    mediaData.file = this.fileManager.getMediaFile(mediaData.file.getAbsolutePath().substring(mediaSegmentIndex));
                }
            }
        }
    }

    /**
     * Caching first means the chat list store, and any lookup through findCachedMessage, sees this
     * exact instance for the key.
     */
    public final void addMessage(FMessage message) {
        this.messageCache.put(message.key, message);
        this.chatListStore.addMessage(message);
    }

    /**
     * Diagnostic logging for a chat with no last message: the deletion job, the chat_list pointer,
     * the row it points to and the message count. Nothing is logged when DebugFlags says to skip
     * diagnostics.
     */
    final void logLastMessageInfo(String jid) {
        String[] args;
        Cursor messagesCursor;
        long messageId = -1;
        Cursor chatInfoCursor;
        if (!DebugFlags.shouldSkipDiagnostics()) {
            Log.i("msgstore/noLastMessage/jid = " + jid);
            args = new String[]{jid};
            chatInfoCursor = this.database.getReadableDatabase().rawQuery("SELECT block_size, deleted_message_id, deleted_starred_message_id, deleted_message_categories FROM deleted_chat_jobs WHERE key_remote_jid=?", args);
            if (chatInfoCursor != null) {
                try {
                    if (chatInfoCursor.moveToNext()) {
                        Log.d("msgstore/noLastMessage/deleted messages info/blockSize=" + chatInfoCursor.getInt(0) + "/deleted_message_id=" + chatInfoCursor.getString(1) + "/deleted_starred_message_id=" + chatInfoCursor.getString(2) + "/deleted_message_categories=" + chatInfoCursor.getString(3));
                    }
                } finally {
                    chatInfoCursor.close();
                }
            }
            // -1 stays the sentinel when chat_list has no row for the jid, and the pointed-to
            // message is then not queried.
            chatInfoCursor = this.database.getReadableDatabase().rawQuery("SELECT message_table_id FROM chat_list WHERE key_remote_jid=?", args);
            if (chatInfoCursor != null) {
                try {
                    if (chatInfoCursor.moveToNext()) {
                        messageId = chatInfoCursor.getLong(0);
                        Log.d("msgstore/noLastMessage/messageId in chat_list=" + messageId);
                    }
                } finally {
                    chatInfoCursor.close();
                }
            }
            if (messageId != -1) {
                messagesCursor = this.database.getReadableDatabase().rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages WHERE _id=?", new String[]{String.valueOf(messageId)});
                if (messagesCursor != null) {
                    try {
                        if (messagesCursor.moveToLast()) {
                            // Goes through getMessageFromCursor with includeDeleted false, so a
                            // row hidden by the deletion rule is logged as null.
                            Log.d("msgstore/noLastMessage/messageFromChatList exist in db msg=" + String.valueOf(getMessageFromCursor(messagesCursor, jid, false)));
                        }
                    } finally {
                        messagesCursor.close();
                    }
                }
            }
            messagesCursor = this.database.getReadableDatabase().rawQuery("SELECT count(1) FROM messages WHERE key_remote_jid=?", args);
            if (messagesCursor != null) {
                try {
                    if (messagesCursor.moveToLast()) {
                        Log.d("msgstore/noLastMessage/count of messages=" + messagesCursor.getLong(0));
                    }
                } finally {
                    messagesCursor.close();
                }
            }
        }
    }

    // Looks in the in-memory caches, the pending media, the chat list and the pending messages
    private <T extends FMessage> T findCachedMessage(FMessage.Key key) {
        FMessage chatListMessage;
        // Sources are checked in a fixed order and the first hit wins: message cache, uploads in
        // progress, chat list last message, pending messages, chat store last message.
        FMessage message = this.messageCache.get(key);
        if (message != null) {
            return (T) message;
        }
        FMessage candidate = MediaUploads.getMessage(key);
        if (candidate != null) {
            return (T) candidate;
        }
        ChatInfo chatState = this.chatListStore.getChats().get(key.remoteJid);
        // A chat's last message counts only when its key equals the requested key, not merely the
        // same jid.
        if (chatState != null && chatState.lastMessage != null && key.equals(chatState.lastMessage.key)) {
            chatListMessage = chatState.lastMessage;
        } else {
            chatListMessage = null;
        }
        if (chatListMessage != null) {
            return (T) chatListMessage;
        }

        candidate = this.pendingMessages.get(key);
        if (candidate != null) {
            return (T) candidate;
        }

        // chatStore.chats may be null, in which case this source is skipped and null is returned.
        ChatEntry lastMessageChatState = this.chatStore.chats != null ? this.chatStore.chats.get(key.remoteJid) : null;
        if (lastMessageChatState != null && lastMessageChatState.lastMessage != null && key.equals(lastMessageChatState.lastMessage.key)) {
            candidate = lastMessageChatState.lastMessage;
        } else {
            candidate = null;
        }

        return (T) candidate;
    }

    // In-memory counterpart of the deleted_chat_jobs restriction in the queries
    public final boolean isMessageDeleted(FMessage message) {
        // Type 8 is never reported as deleted.
        if (message.mediaWaType != 8) {
            // An unstarred row above the chat's deleted row id is kept. For example, with deleted
            // id 40, row 50 returns false, while row 30 falls through to the category check.
            if (message.starred || message.rowId > this.chatListStore.getDeletedMessageRowId(message.key.remoteJid)) {
                if (!message.starred) {
                    return false;
                }
                ChatInfo starredChatState = this.chatListStore.getChats().get(message.key.remoteJid);
                // A starred row survives only above deletedStarredMessageRowId, taken as -1 when
                // the chat is unknown. A starred row at or below it falls through to the category
                // check.
                if (message.rowId > (starredChatState == null ? -1L : starredChatState.deletedStarredMessageRowId)) {
                    return false;
                }
            }
            ChatInfo chatState = this.chatListStore.getChats().get(message.key.remoteJid);
            String categories = chatState == null ? null : chatState.deletedMessageCategories;
            // A null category string, including an unknown chat, marks the message deleted.
            // Otherwise it is deleted only if the string contains the type in quotes: with
            // categories containing "1", type 1 returns true and type 2 returns false.
            if (categories == null || categories.contains("\"" + message.mediaWaType + "\"")) {
                return true;
            }
        }
        return false;
    }
}
