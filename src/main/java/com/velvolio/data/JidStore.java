package com.velvolio.data;

import android.database.Cursor;

/**
 * Row positions within a chat, counting only the rows the chat shows: not deleted by its newest
 * deletion job (the rule of MessageQueries) and not call-log rows.
 */
public final class JidStore {

    private static final String VISIBLE = " AND media_wa_type!=8 AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)";

    private static volatile JidStore instance;

    private final MessagesDatabase db;

    private JidStore(MessagesDatabase db) {
        this.db = db;
    }

    public static JidStore getInstance() {
        if (instance == null) {
            synchronized (JidStore.class) {
                if (instance == null) {
                    instance = new JidStore(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    private long queryLong(String sql, String... args) {
        db.lock.readLock().lock();
        try (Cursor cursor = db.helper.getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1L;
        } finally {
            db.lock.readLock().unlock();
        }
    }

    /** The chat's newest row; 1 when it shows none. */
    public long getLastMessageRowId(String jid) {
        long rowId = queryLong("SELECT MAX(_id) FROM messages WHERE key_remote_jid=?" + VISIBLE, jid, jid, jid, jid, jid);
        return rowId == -1L ? 1L : rowId;
    }

    /**
     * Where a page around rowId starts: count rows before it, or the chat's first row when fewer
     * are; rowId itself when none is.
     */
    public long getStartRowId(String jid, long rowId, int count) {
        long start = queryLong("SELECT MIN(_id) FROM (SELECT _id FROM messages WHERE key_remote_jid=? AND _id<?" + VISIBLE + " ORDER BY _id DESC LIMIT ?)", jid, String.valueOf(rowId), jid, jid, jid, jid, String.valueOf(count));
        return start == -1L ? rowId : start;
    }
}
