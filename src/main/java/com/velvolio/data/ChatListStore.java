package com.velvolio.data;

import android.database.Cursor;

import com.velvolio.protocol.FMessage;
import com.velvolio.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat list in memory, by jid: read once from chat_list joined with each chat's newest
 * deleted_chat_jobs row, then kept up to date by the stores.
 */
public final class ChatListStore {

    public static final ChatListStore instance = new ChatListStore(MessagesDatabase.getInstance());

    private final MessagesDatabase db;
    private volatile Map<String, ChatInfo> chats;

    ChatListStore(MessagesDatabase db) {
        this.db = db;
    }

    public Map<String, ChatInfo> getChats() {
        if (chats == null) {
            synchronized (this) {
                if (chats == null) {
                    chats = load();
                }
            }
        }
        return chats;
    }

    private Map<String, ChatInfo> load() {
        Map<String, ChatInfo> loaded = new ConcurrentHashMap<>();
        db.lock.readLock().lock();
        try (Cursor cursor = db.helper.getReadableDatabase().rawQuery(MessageQueries.chatListQuery, null)) {
            while (cursor.moveToNext()) {
                ChatInfo chat = new ChatInfo();
                chat.messageTableId = cursor.getLong(cursor.getColumnIndexOrThrow("message_table_id"));
                int deleted = cursor.getColumnIndexOrThrow("fix_deleted_message_id");
                int starred = cursor.getColumnIndexOrThrow("fix_deleted_starred_message_id");
                // Without a job, or a job without an id, the thresholds are row 1, as in the SQL rule.
                chat.deletedMessageRowId = cursor.isNull(deleted) ? 1L : cursor.getLong(deleted);
                chat.deletedStarredMessageRowId = cursor.isNull(starred) ? 1L : cursor.getLong(starred);
                chat.deletedMessageCategories = cursor.getString(cursor.getColumnIndexOrThrow("fix_deleted_message_categories"));
                chat.lastReadMessageTableId = cursor.getLong(2);
                chat.lastReadReceiptSentMessageTableId = cursor.getLong(3);
                chat.archived = cursor.getInt(4) == 1;
                chat.sortTimestamp = cursor.getLong(5);
                chat.modTag = cursor.getInt(6);
                chat.gen = cursor.getDouble(7);
                chat.myMessages = cursor.getInt(8);
                chat.plaintextDisabled = cursor.getInt(9);
                chat.lastMessageTableId = cursor.getLong(13);
                chat.unseenMessageCount = cursor.getInt(14);
                chat.unseenMissedCallsCount = cursor.getInt(15);
                chat.unseenRowCount = cursor.getInt(16);
                chat.unseenEarliestMessageReceivedTime = cursor.getLong(17);
                chat.lastImportantMessageTableId = cursor.isNull(18) ? 1L : cursor.getLong(18);
                chat.showGroupDescription = cursor.getInt(19) == 1;
                loaded.put(cursor.getString(0), chat);
            }
        } finally {
            db.lock.readLock().unlock();
        }
        Log.i("chatliststore/load/chats=" + loaded.size());
        return loaded;
    }

    /** The newest deletion job's message id of the chat; 1 when it has none. */
    public long getDeletedMessageRowId(String jid) {
        ChatInfo chat = getChats().get(jid);
        return chat == null ? 1L : chat.deletedMessageRowId;
    }

    public ChatInfo get(String jid) {
        return jid == null ? null : getChats().get(jid);
    }

    public void put(String jid, ChatInfo chat) {
        getChats().put(jid, chat);
    }

    public boolean contains(String jid) {
        return getChats().containsKey(jid);
    }

    public Set<Map.Entry<String, ChatInfo>> entries() {
        return getChats().entrySet();
    }

    /** The chat's unread messages and missed calls; 0 for a chat not listed. */
    public int getUnseenCount(String jid) {
        ChatInfo chat = get(jid);
        return chat == null ? 0 : chat.unseenMessageCount + chat.unseenMissedCallsCount;
    }

    /** 1 when the chat was started with the plaintext-disabled marker; 0 otherwise. */
    public int getPlaintextDisabledState(String jid) {
        ChatInfo chat = get(jid);
        return chat == null ? 0 : chat.plaintextDisabled;
    }

    /** The unread part of the chat that can hold important messages: after the last read row... */
    public long getImportantRangeStart(String jid) {
        ChatInfo chat = get(jid);
        return chat == null ? 1L : chat.lastReadMessageTableId;
    }

    /** ...up to the newest important row; 1 when there is none. */
    public long getImportantRangeEnd(String jid) {
        ChatInfo chat = get(jid);
        return chat == null || chat.lastImportantMessageTableId <= chat.lastReadMessageTableId ? 1L : chat.lastImportantMessageTableId;
    }

    /** An updated message refreshes its chat's cached last message when it is that same message. */
    public void addMessage(FMessage message) {
        ChatInfo chat = get(message.key.remoteJid);
        if (chat != null && chat.lastMessage != null && chat.lastMessage.key.equals(message.key)) {
            chat.lastMessage = message;
        }
    }
}
