package com.velvolio.data;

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
        return message.timestamp + 86400000L < clock.currentTimeMillis();
    }
}
