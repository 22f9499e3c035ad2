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

public class MessageStore {
    private static volatile MessageStore instance;

    private final ChatStore chatStore;
    private final MessageCache messageCache;
    private final ChatListStore messageStore;
    private final Map<FMessage.Key, FMessage> pendingMessages;
    public final DatabaseHelper database;
    public final ReentrantReadWriteLock.ReadLock readLock;

    private final PaymentTransactionStore mentionStore;
    private final CallStore callStore;
    private final VoipCallStore voipCallStore;
    private final FileManager fileManager;

    private MessageStore(ChatListStore messageStore, FileManager fileManager,
                         ChatStore chatStore,
                         CallStore callStore, VoipCallStore voipCallStore,
                         MessageCaches cache,
                         MessagesDatabase db,
                         PaymentTransactionStore mentionStore) {
        this.messageStore = messageStore;
        this.fileManager = fileManager;
        this.chatStore = chatStore;
        this.callStore = callStore;
        this.voipCallStore = voipCallStore;
        this.mentionStore = mentionStore;

        this.messageCache = cache.messageCache;
        this.pendingMessages = cache.pendingMessages;

        this.database = db.helper;
        this.readLock = db.lock.readLock();
    }

    /**
     * Returns null for a null body, for bytes that do not deserialize to a MediaData, and on I/O
     * or class-lookup failures. Any other Throwable is rethrown after the stream is closed.
     */
    public final MediaData decodeMediaData(byte[] body) {
        if (body == null) {
            return null;
        }
        ObjectInputStream mediaDataStream = null;
        try {
            Object data;
            // The try-with-resources closes only the byte stream. The ObjectInputStream is closed
            // separately below so that a close failure is only logged and does not throw.
            try (ByteArrayInputStream bis = new ByteArrayInputStream(body)) {
                mediaDataStream = new ObjectInputStream(bis);
                data = mediaDataStream.readObject();
            }
            try {
                mediaDataStream.close();
            } catch (IOException e) {
                Log.e("CachedMessageStore/getMessageMediaData", e);
            }
            // A stored object of some other class is treated like an empty body rather than cast.
            if (data == null || !(data instanceof MediaData)) {
                return null;
            }
            MediaData mediaData = (MediaData) data;
            // The path fix is applied to the object returned by prepare, not to the raw
            // deserialized one.
            MediaData mediaData2 = MediaDataUtils.prepare(mediaData);
            fixMediaFilePath(mediaData2);
            return mediaData2;
        } catch (IOException | ClassNotFoundException e2) {
            Log.e("CachedMessageStore/getMessageMediaData", e2);
            if (mediaDataStream != null) {
                try {
                    mediaDataStream.close();
                } catch (IOException e3) {
                    Log.e("CachedMessageStore/getMessageMediaData", e3);
                }
            }
            return null;
        } catch (Throwable throwable) {
            if (mediaDataStream != null) {
                try {
                    mediaDataStream.close();
                } catch (IOException e4) {
                    Log.e("CachedMessageStore/getMessageMediaData", e4);
                }
            }
            throw throwable;
        }
    }

    /**
     * Double-checked locking. The instance field is volatile so other threads never see a
     * half-constructed store.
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

    final <T extends FMessage> T getMessageById(long messageId) {
        this.readLock.lock();
        FMessage message = null;
        try {
            // Visibility rule, also used in getMessageByKey. The row is kept if its _id is above
            // the newest deleted_message_id for its chat, or it is starred and above
            // deleted_starred_message_id, or that job has categories that do not contain its
            // media_wa_type in quotes. A missing id defaults to 1, and an overall NULL counts as
            // hidden. Example: categories '["1","2"]' with media_wa_type 3 does not match '%"3"%',
            // so the row stays visible.
            Cursor messagesCursor = this.database.getReadableDatabase().rawQuery(
                    "SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages WHERE _id=? AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)",
                    new String[]{String.valueOf(messageId)});
            if (messagesCursor != null) {
                // key_remote_jid is the last selected column, index 34. Every other index read in
                // readMessageFromCursor depends on this column order.
                int keyRemoteJidIndex = messagesCursor.getColumnIndex("key_remote_jid");
                try {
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
     * formatting=true also returns messages that isMessageDeleted reports as deleted; false
     * returns null for them. Cached instances are returned as they are, without that check.
     */
    public final <T extends FMessage> T getMessageFromCursor(Cursor cursor, String remoteJid, boolean formatting) {
        int keyFromMeColIdx = 0;
        // A one-column cursor carries only a row _id, so the full row is loaded by id instead.
        if (cursor.getColumnCount() == 1) {
            return getMessageById(cursor.getLong(0));
        }
        String keyId = cursor.getString(1);
        // A key_id of "-1" marks a placeholder row, meaning the chat has no messages.
        if (keyId == null || keyId.equals("-1")) {
            Log.w("CachedMessageStore/getmsg/id is null or no messages for jid=" + remoteJid);
            return null;
        }
        if (cursor.getInt(0) == 1) {
            keyFromMeColIdx = 1;
        }
        final FMessage.Key key = new FMessage.Key(remoteJid, keyFromMeColIdx != 0, keyId);
        FMessage cachedMessage = findCachedMessage(key);
        if (cachedMessage != null) {
            return (T) cachedMessage;
        }
        FMessage message = readMessageFromCursor(this, cursor, key);

        boolean messageDeleted = isMessageDeleted(message);
        if (messageDeleted && !formatting) {
            return null;
        }
        String quoteId;
        // quoted_row_id 0 means no quote. Otherwise the quote is read from messages_quotes, not
        // messages, and a quote that counts as deleted is dropped to null.
        if (message.quotedRowId != 0) {
            long quoteMessageRowId = message.quotedRowId;
            // The read lock is reentrant, so this is also safe when called from getMessageById or
            // getMessageByKey, which already hold it.
            this.readLock.lock();
            try {
                String quoteQuery = "SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages_quotes WHERE _id=?";
                String[] quoteQueryParams = new String[]{String.valueOf(quoteMessageRowId)};
                Cursor quotedCursor = this.database.getReadableDatabase().rawQuery(quoteQuery, quoteQueryParams);

                FMessage quoted = null;
                if (quotedCursor != null) {
                    try {
                        if (quotedCursor.moveToLast()) {
                            quoteId = quotedCursor.getString(1);
                            boolean quotedFromMe = quotedCursor.getInt(0) == 1;
                            String quotedKeyRemoteJid = quotedCursor.getString(quotedCursor.getColumnIndex("key_remote_jid"));
                            quoted = readMessageFromCursor(this, quotedCursor, new FMessage.Key(quotedKeyRemoteJid, quotedFromMe, quoteId));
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

        // Another thread may have built and cached the same key since the first lookup.
        // Re-checking under the cache monitor keeps one shared instance per key, and the newly
        // read copy is discarded.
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
     * Column indexes follow the fixed select list used by every caller: 0 key_from_me, 4 data, 8
     * media_wa_type, 17 thumb_image, 19 raw_data, 33 _id. Adding or reordering columns in those
     * queries shifts all of them.
     */
    public static FMessage readMessageFromCursor(final MessageStore store, final Cursor cursor, final FMessage.Key key) {
        Cursor cursor2 = cursor;
        byte mediaWaType = (byte) cursor2.getInt(8);
        final long timestamp = cursor2.getLong(5);
        final int status = cursor2.getInt(2);

        // Object deserialized from the thumb_image column
        Object rawData = null;

        byte[] rawDataBlob = cursor2.getBlob(17);
        if (rawDataBlob != null) {
            try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(rawDataBlob))) {
                rawData = ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Log.e("CachedMessageStore/readMessageFromCursor", e);
                // An unreadable thumbnail on a typed message turns the stored row into type 0 with
                // no thumbnail, both in the database and in this object. On a type-0 row the
                // failure is only logged.
                if (mediaWaType != 0) {
                    Log.d("CachedMessageStore/changeMessageTypeToUndefined");
                    Database wd = store.database.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("media_wa_type", (byte) 0);
                    values.put("thumb_image", (byte[]) null);
                    if (wd.update("messages", values, "key_remote_jid=? AND key_from_me=? AND key_id=?", new String[]{key.remoteJid, key.fromMe ? "1" : "0", key.id}) < 0) {
                        Log.w("CachedMessageStore/changeMessageTypeToUndefined/couldn't change mediaWaType");
                    }
                    mediaWaType = 0;
                    rawData = null;
                }
            }
        }
        // Only a row with status 6 and type 0 becomes a SystemMessage. Column 9 (media_size) is
        // passed to its constructor.
        FMessage m = (status != 6 || mediaWaType != (byte) 0) ? MessageFactory.create(key, timestamp, mediaWaType) : new SystemMessage(key, timestamp, cursor2.getInt(9));
        m.setThumbImage(rawData);

        if (m.mediaWaType == 1 || m.mediaWaType == 5 || m.mediaWaType == 3 || m.mediaWaType == 2 || m.mediaWaType == 9 || m.mediaWaType == 13 || m.mediaWaType == 14 || m.mediaWaType == 12 || m.mediaWaType == 16 || m.mediaWaType == 20) {
            byte[] rawMessage = cursor2.getBlob(19);
            // For these types raw_data is preferred. When both raw_data and data are empty, the
            // null blob is still set with dataType 1, so the text field stays unused.
            if (rawMessage != null || TextUtils.isEmpty(cursor2.getString(4))) {
                m.setRawData(rawMessage);
                m.dataType = 1;
            } else {
                m.setData(cursor2.getString(4));
            }
        } else {
            m.setData(cursor2.getString(4));
        }
        // Text messages never expose a null data string; an empty string is substituted.
        if (m.dataType == 0 && m.getData() == null) {
            m.setData("");
        }
        m.rowId = cursor2.getLong(33);
        // needs_push is true only for the stored value 2, not for any non-zero value.
        m.needsPush = cursor2.getInt(3) == 2;
        m.setStatus(cursor2.getInt(2));
        m.setMediaUrl(cursor2.getString(6));
        m.setMediaMimeType(cursor2.getString(7));
        m.setMediaSize(cursor2.getLong(9));
        m.setMediaName(cursor2.getString(10));
        m.setMediaCaption(cursor2.getString(11));
        m.setMediaHash(cursor2.getString(12));
        m.setMediaEncHash(cursor2.getString(28));
        m.setMediaDuration(cursor2.getInt(13));
        m.origin = cursor2.getInt(14);
        m.setLatitude(cursor2.getDouble(15));
        m.setLongitude(cursor2.getDouble(16));
        m.remoteResource = cursor2.getString(18);
        m.recipientCount = cursor2.getInt(20);
        m.participantHash = cursor2.getString(21);
        m.starred = cursor2.getInt(22) == 1;
        m.quotedRowId = cursor2.getLong(23);
        m.setMulticastId(cursor2.getString(25));
        m.editVersion = cursor2.getInt(26);
        m.receiptServerTimestamp = cursor2.getLong(27);
        m.setMentionedJids(JidUtils.parseJidList(cursor2.getString(24)));
        m.paymentTransactionId = cursor2.getString(29);
        m.setForwarded(cursor2.getInt(30));
        m.previewType = cursor2.getInt(31);
        m.receivedTimestamp = cursor2.getLong(32);

        if (m instanceof MediaMessage) {
            MediaData mediaData = ((MediaMessage) m).mediaData;
            if (mediaData != null) {
                store.fixMediaFilePath(mediaData);
            }
        }

        // A payment transaction is looked up only when the id column is non-empty; otherwise the
        // field is left untouched.
        if (!TextUtils.isEmpty(m.paymentTransactionId)) {
            m.paymentTransaction = store.mentionStore.getTransaction(m.key.id, m.paymentTransactionId);
        }

        if (m instanceof CallMessage) {
            CallMessage callMessage = (CallMessage) m;
            callMessage.setCalls(store.callStore.getCalls(callMessage));
        } else if (m instanceof VoipCallMessage) {
            VoipCallMessage voipCallMessage = (VoipCallMessage) m;
            CallLog callLog = store.voipCallStore.getCallLog(voipCallMessage);
            // A VoIP message without a call log keeps whatever call logs it already had.
            if (callLog != null) {
                voipCallMessage.setCallLogs(Collections.singletonList(callLog));
            }
        }
        return m;
    }

    /**
     * Returns null for a null key. The cache lookup is done under the read lock, before any query.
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
            String KEY_EXPIRATION_RESTRICTION = "IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=?" +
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
            // The restriction text has four placeholders, each bound to the same remoteJid after
            // the three key arguments. Its argument count must track the number of '?' in that
            // text. key_remote_jid is not selected here, so the caller's remoteJid is passed
            // through.
            Cursor messagesCursor = this.database.getReadableDatabase().rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND key_from_me=? AND key_id=? AND " + KEY_EXPIRATION_RESTRICTION, new String[]{key.remoteJid, String.valueOf(key.fromMe ? 1 : 0), key.id, key.remoteJid, key.remoteJid, key.remoteJid, key.remoteJid});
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
     * Relative paths are resolved by the file manager. Absolute paths outside external storage are
     * rebased from the "Media/WhatsApp " segment. Example: "/old/root/Media/WhatsApp Images/a.jpg"
     * becomes getMediaFile("Media/WhatsApp Images/a.jpg"). Paths under external storage, or
     * without that segment, are left as they are.
     */
    private void fixMediaFilePath(MediaData mediaData) {
        if (mediaData.file != null) {
            if (!mediaData.file.isAbsolute()) {
                mediaData.file = this.fileManager.getMediaFile(mediaData.file.getPath());
                return;
            }
            if (!mediaData.file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                int installedRoot = mediaData.file.getAbsolutePath().indexOf("Media/WhatsApp ");
                if (installedRoot > 0) {
                    mediaData.file = this.fileManager.getMediaFile(mediaData.file.getAbsolutePath().substring(installedRoot));
                }
            }
        }
    }

    /**
     * Puts the message in the cache before handing it to the chat list store.
     */
    public final void addMessage(FMessage message) {
        this.messageCache.put(message.key, message);
        this.messageStore.addMessage(message);
    }

    /**
     * Diagnostics only, and does nothing when diagnostics are skipped. Logs the chat's deletion
     * job, the chat_list pointer, the row it points to and the chat's message count.
     */
    final void logLastMessageInfo(String jid) {
        String[] args;
        Cursor messagesCursor;
        long messageId = -1;
        Cursor messagesBlobCursor;
        if (!DebugFlags.shouldSkipDiagnostics()) {
            Log.i("msgstore/noLastMessage/jid = " + jid);
            args = new String[]{jid};
            messagesBlobCursor = this.database.getReadableDatabase().rawQuery("SELECT block_size, deleted_message_id, deleted_starred_message_id, deleted_message_categories FROM deleted_chat_jobs WHERE key_remote_jid=?", args);
            if (messagesBlobCursor != null) {
                try {
                    if (messagesBlobCursor.moveToNext()) {
                        Log.d("msgstore/noLastMessage/deleted messages info/blockSize=" + messagesBlobCursor.getInt(0) + "/deleted_message_id=" + messagesBlobCursor.getString(1) + "/deleted_starred_message_id=" + messagesBlobCursor.getString(2) + "/deleted_message_categories=" + messagesBlobCursor.getString(3));
                    }
                } finally {
                    messagesBlobCursor.close();
                }
            }
            messagesBlobCursor = this.database.getReadableDatabase().rawQuery("SELECT message_table_id FROM chat_list WHERE key_remote_jid=?", args);
            if (messagesBlobCursor != null) {
                try {
                    if (messagesBlobCursor.moveToNext()) {
                        messageId = messagesBlobCursor.getLong(0);
                        Log.d("msgstore/noLastMessage/messageId in chat_list=" + messageId);
                    }
                } finally {
                    messagesBlobCursor.close();
                }
            }
            // -1 means chat_list has no row for this jid, so there is no pointed-to message to
            // log.
            if (messageId != -1) {
                messagesCursor = this.database.getReadableDatabase().rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages WHERE _id=?", new String[]{String.valueOf(messageId)});
                if (messagesCursor != null) {
                    try {
                        if (messagesCursor.moveToLast()) {
                            // Builds the message through getMessageFromCursor, so it may be added
                            // to the message cache as a side effect.
                            Log.d("msgstore/noLastMessage/messageFromChatList exist in db msg=" + String.valueOf((Object) getMessageFromCursor(messagesCursor, jid, false)));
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
        // Order matters: the first source holding the key wins. Chat-list entries match only when
        // their last message has exactly this key.
        FMessage msgFromMediaUploadMap;
        FMessage message = this.messageCache.get(key);
        if (message != null) {
            return (T) message;
        }
        FMessage msgFromMediaUploadMap2 = MediaUploads.getMessage(key);
        if (msgFromMediaUploadMap2 != null) {
            return (T) msgFromMediaUploadMap2;
        }
        ChatInfo chatState = (ChatInfo) this.messageStore.getChats().get(key.remoteJid);
        if (chatState != null && chatState.lastMessage != null && key.equals(chatState.lastMessage.key)) {
            msgFromMediaUploadMap = chatState.lastMessage;
        } else {
            msgFromMediaUploadMap = null;
        }
        if (msgFromMediaUploadMap != null) {
            return (T) msgFromMediaUploadMap;
        }

        msgFromMediaUploadMap2 = this.pendingMessages.get(key);
        if (msgFromMediaUploadMap2 != null) {
            return (T) msgFromMediaUploadMap2;
        }

        // chatStore.chats may be null, in which case this source is skipped.
        ChatEntry lastMessageChatState = this.chatStore.chats != null ? this.chatStore.chats.get(key.remoteJid) : null;
        if (lastMessageChatState != null && lastMessageChatState.lastMessage != null && key.equals(lastMessageChatState.lastMessage.key)) {
            msgFromMediaUploadMap2 = lastMessageChatState.lastMessage;
        } else {
            msgFromMediaUploadMap2 = null;
        }

        return (T) msgFromMediaUploadMap2;
    }

    // In-memory counterpart of the deleted_chat_jobs restriction in the queries
    public final boolean isMessageDeleted(FMessage message) {
        // Type 8 messages are never reported as deleted.
        if (message.mediaWaType != 8) {
            // A non-starred message above the chat's deleted row id is visible. A starred one goes
            // on to the starred threshold. Everything else falls through to the category check.
            if (message.starred || message.rowId > this.messageStore.getDeletedMessageRowId(message.key.remoteJid)) {
                if (!message.starred) {
                    return false;
                }
                long rowId = message.rowId;
                ChatInfo starredChatState = (ChatInfo) this.messageStore.getChats().get(message.key.remoteJid);
                // With no chat info the starred threshold is -1, so any starred message with a row
                // id of 0 or more is visible.
                if (rowId > (starredChatState == null ? -1L : starredChatState.deletedStarredMessageRowId)) {
                    return false;
                }
            }
            byte mediaWaType = message.mediaWaType;
            ChatInfo chatState = (ChatInfo) this.messageStore.getChats().get(message.key.remoteJid);
            String categories = chatState == null ? null : chatState.deletedMessageCategories;
            // No categories means the whole chat was cleared, so the message counts as deleted.
            // Otherwise it counts as deleted only when its type appears in quotes, e.g. "3" within
            // ["1","3"].
            if (categories == null || categories.contains("\"" + (int) mediaWaType + "\"")) {
                return true;
            }
        }
        return false;
    }
}
