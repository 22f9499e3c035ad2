/*
 * Loads one sender's statuses from the messages table. It reads the rows of the status@broadcast
 * chat whose remote_resource is that sender, has MessageStore turn each into a message, and drops
 * any whose media type is 15 or 11 and any that StatusStore finds older than a day.
 */
package com.velvolio.data;

import android.database.Cursor;

import com.velvolio.protocol.FMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a sender's statuses (the user's own under "") from the status@broadcast rows of the
 * messages table.
 */
public final class StatusMessageStore {

    private static volatile StatusMessageStore instance;

    private final MessageStore messageStore;
    private final StatusStore statusStore;

    private StatusMessageStore(MessageStore messageStore, StatusStore statusStore) {
        this.messageStore = messageStore;
        this.statusStore = statusStore;
    }

    /**
     * Double-checked lazy start: the volatile field lets other threads see the finished instance,
     * and the lock makes sure only one is built.
     */
    public static StatusMessageStore getInstance() {
        if (instance == null) {
            synchronized (StatusMessageStore.class) {
                if (instance == null) {
                    instance = new StatusMessageStore(MessageStore.getInstance(), StatusStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** The sender's statuses that are shown and not expired, oldest first. */
    public List<FMessage> getStatusMessages(String jid) {
        List<FMessage> statuses = new ArrayList<>();
        // Sorting by _id ascending returns the rows in table order.
        try (Cursor cursor = messageStore.database.getReadableDatabase().rawQuery(MessageQueries.messageColumnsSelect + " FROM messages WHERE key_remote_jid=? AND remote_resource=? ORDER BY _id ASC", new String[]{"status@broadcast", jid})) {
            while (cursor.moveToNext()) {
                FMessage message = messageStore.getMessageFromCursor(cursor, "status@broadcast", false);
                // Rows the cursor reader returns as null are skipped. Expiry is checked against
                // the clock at each call, so a later call can return fewer statuses.
                if (message != null && message.mediaWaType != 15 && message.mediaWaType != 11 && !statusStore.isExpired(message)) {
                    statuses.add(message);
                }
            }
        }
        // An empty list, never null, when nothing matches.
        return statuses;
    }
}
