package com.velvolio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvolio.protocol.FMessage;
import com.velvolio.system.Clock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The status list by sender jid (the user's own under ""): status_list, read once and then kept
 * up to date by the message store. A status lasts a day.
 */
public final class StatusStore {

    private static volatile StatusStore instance;

    public final Clock clock;
    public final DatabaseHelper databaseHelper;
    public final StorePreferences preferences;
    private volatile Map<String, StatusInfo> statuses;

    private StatusStore(Clock clock, DatabaseHelper databaseHelper, StorePreferences preferences) {
        this.clock = clock;
        this.databaseHelper = databaseHelper;
        this.preferences = preferences;
    }

    public static StatusStore getInstance() {
        if (instance == null) {
            synchronized (StatusStore.class) {
                if (instance == null) {
                    instance = new StatusStore(Clock.getInstance(), MessagesDatabase.getInstance().helper, StorePreferences.getInstance());
                }
            }
        }
        return instance;
    }

    public synchronized Map<String, StatusInfo> getStatuses() {
        if (statuses == null) {
            Map<String, StatusInfo> loaded = new ConcurrentHashMap<>();
            try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT key_remote_jid, message_table_id, last_read_message_table_id, last_read_receipt_sent_message_table_id, first_unread_message_table_id, autodownload_limit_message_table_id, timestamp, unseen_count, total_count FROM status_list", null)) {
                while (cursor.moveToNext()) {
                    StatusInfo status = new StatusInfo(clock, cursor.getString(0));
                    status.messageTableId = cursor.getLong(1);
                    status.lastReadMessageTableId = cursor.getLong(2);
                    status.lastReadReceiptSentMessageTableId = cursor.getLong(3);
                    status.firstUnreadMessageTableId = cursor.getLong(4);
                    status.autodownloadLimitMessageTableId = cursor.getLong(5);
                    status.timestamp = cursor.getLong(6);
                    status.unseenCount = cursor.getInt(7);
                    status.totalCount = cursor.getInt(8);
                    loaded.put(status.jid, status);
                }
            }
            statuses = loaded;
        }
        return statuses;
    }

    public StatusInfo get(String jid) {
        return jid == null ? null : getStatuses().get(jid);
    }

    /** The status is older than a day. */
    public boolean isExpired(FMessage message) {
        return message.timestamp + StatusInfo.EXPIRY < clock.currentTimeMillis();
    }

    /** A sender's status the user has not seen yet. */
    public boolean shouldMarkSeen(FMessage message) {
        StatusInfo status = get(message.remoteResource);
        return status != null && !status.isSeen(message);
    }

    /**
     * Moves the sender's seen pointer (and with receiptSent its read receipt pointer) to the status
     * and stores it in status_list; next is then the first unseen status and afterNext the last one
     * downloaded at once (null: none); the unseen count drops by the statuses the pointer passes.
     * False when the status was seen already.
     */
    public synchronized boolean markSeen(FMessage message, FMessage next, FMessage afterNext, boolean receiptSent) {
        StatusInfo status = get(message.remoteResource);
        if (status == null || status.isSeen(message)) {
            return false;
        }
        int passed;
        try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND remote_resource=? AND _id>? AND _id<=?",
                new String[]{"status@broadcast", status.jid, String.valueOf(status.lastReadMessageTableId), String.valueOf(message.rowId)})) {
            passed = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        status.lastReadMessageTableId = message.rowId;
        if (receiptSent) {
            status.lastReadReceiptSentMessageTableId = message.rowId;
        }
        status.unseenCount = Math.max(0, status.unseenCount - passed);
        status.firstUnreadMessageTableId = next == null ? 1L : next.rowId;
        status.autodownloadLimitMessageTableId = afterNext == null ? 1L : afterNext.rowId;
        ContentValues values = new ContentValues(5);
        values.put("last_read_message_table_id", status.lastReadMessageTableId);
        values.put("last_read_receipt_sent_message_table_id", status.lastReadReceiptSentMessageTableId);
        values.put("unseen_count", status.unseenCount);
        values.put("first_unread_message_table_id", status.firstUnreadMessageTableId);
        values.put("autodownload_limit_message_table_id", status.autodownloadLimitMessageTableId);
        databaseHelper.getWritableDatabase().update("status_list", values, "key_remote_jid=?", new String[]{status.jid});
        return true;
    }
}
