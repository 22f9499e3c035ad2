package com.velvolio.data;

import android.database.Cursor;

/**
 * Row positions within a chat, counting only the rows the chat shows: not deleted by its newest
 * deletion job (the rule of MessageQueries) and not call-log rows.
 */
public final class JidStore {

    /** The deletion rule of the chat queries, binding the jid four times, and no call-log rows. */
    private static final String VISIBLE = " AND media_wa_type!=8" + MessageQueries.visibleChatMessagesQuery.substring(MessageQueries.chatMessagesQuery.length());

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
