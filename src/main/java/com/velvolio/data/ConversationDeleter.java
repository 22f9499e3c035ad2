package com.velvolio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvolio.data.db.Database;
import com.velvolio.util.Log;

/**
 * Deletes a conversation in two steps: a deleted_chat_jobs row hides its rows at once (the rule of
 * MessageQueries), then the rows it hides go in batches, newest first.
 */
public final class ConversationDeleter {

    /** A deletion: its deleted_chat_jobs row and how it goes. */
    public static final class DeleteJob {
        public final long id;
        public final String jid;
        public final int batchSize;
        public final long deletedMessageId;
        public final long deletedStarredMessageId;
        public final String deletedMessageCategories;
        public final boolean deleteFiles;
        /** Starred messages are spared, so the chat's plaintext marker is kept with them. */
        public final boolean keepPlaintextMarker;

        public DeleteJob(long id, String jid, int batchSize, long deletedMessageId, long deletedStarredMessageId, String deletedMessageCategories, boolean deleteFiles) {
            this.id = id;
            this.jid = jid;
            this.batchSize = batchSize;
            this.deletedMessageId = deletedMessageId;
            this.deletedStarredMessageId = deletedStarredMessageId;
            this.deletedMessageCategories = deletedMessageCategories;
            this.deleteFiles = deleteFiles;
            this.keepPlaintextMarker = deletedStarredMessageId <= 1L;
        }
    }

    static final int BATCH_SIZE = 100;

    private static volatile ConversationDeleter instance;

    private final MessagesDatabase db;
    private final ChatListStore chats;

    private ConversationDeleter(MessagesDatabase db, ChatListStore chats) {
        this.db = db;
        this.chats = chats;
    }

    public static ConversationDeleter getInstance() {
        if (instance == null) {
            synchronized (ConversationDeleter.class) {
                if (instance == null) {
                    instance = new ConversationDeleter(MessagesDatabase.getInstance(), ChatListStore.instance);
                }
            }
        }
        return instance;
    }

    /**
     * Hides the chat's rows up to its newest: all of them, starred ones too when includeStarred,
     * only the media types in categories (e.g. ["1","3"]) when given. Null when the chat has no rows.
     */
    public DeleteJob createJob(String jid, boolean includeStarred, String categories, boolean deleteFiles) {
        Database database = db.helper.getWritableDatabase();
        long newest;
        try (Cursor cursor = database.rawQuery("SELECT MAX(_id) FROM messages WHERE key_remote_jid=?", new String[]{jid})) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                Log.i("conversationdeleter/createjob/empty " + jid);
                return null;
            }
            newest = cursor.getLong(0);
        }
        long starred = includeStarred ? newest : 1L;
        ContentValues values = new ContentValues(5);
        values.put("key_remote_jid", jid);
        values.put("block_size", BATCH_SIZE);
        values.put("deleted_message_id", newest);
        values.put("deleted_starred_message_id", starred);
        values.put("deleted_message_categories", categories);
        long id = database.insert("deleted_chat_jobs", values);
        ChatInfo chat = chats.get(jid);
        if (chat != null) {
            chat.deletedMessageRowId = newest;
            chat.deletedStarredMessageRowId = starred;
            chat.deletedMessageCategories = categories;
        }
        Log.i("conversationdeleter/createjob " + jid + " id:" + id + " upto:" + newest + " starred:" + starred + " categories:" + categories);
        return new DeleteJob(id, jid, BATCH_SIZE, newest, starred, categories, deleteFiles);
    }

    /** The chat's rows, call-log rows left out. */
    public int countMessages(String jid) {
        try (Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND media_wa_type!=8", new String[]{jid})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The newest batchSize rows the job hides, type 8 left out; ref: their lowest _id, 1 for none. */
    public MessageStore2.MessageCursor nextBatch(DeleteJob job) {
        String categories = job.deletedMessageCategories == null || job.deletedMessageCategories.isEmpty() ? "null" : job.deletedMessageCategories;
        Cursor cursor = db.helper.getReadableDatabase().rawQuery(MessageQueries.messageColumnsSelect + " FROM messages WHERE " + MessageQueries.hiddenByJobSelection + " ORDER BY _id DESC LIMIT ?",
                new String[]{job.jid, String.valueOf(job.deletedMessageId), String.valueOf(job.deletedStarredMessageId), categories, categories, String.valueOf(job.batchSize)});
        long ref = cursor.moveToLast() ? cursor.getLong(33) : 1L;
        cursor.moveToPosition(-1);
        return new MessageStore2.MessageCursor(ref, cursor);
    }
}
