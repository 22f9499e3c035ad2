package com.velvolio.data;

import android.database.Cursor;

import com.velvolio.protocol.FMessage;
import com.velvolio.util.Log;

import java.util.Map;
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

    /** The message becomes the last message of its chat, which is listed if it was not. */
    public void addMessage(FMessage message) {
        ChatInfo chat = getChats().computeIfAbsent(message.key.remoteJid, jid -> new ChatInfo());
        chat.lastMessage = message;
        chat.messageTableId = message.rowId;
    }
}
