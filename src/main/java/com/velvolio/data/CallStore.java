package com.velvolio.data;

import android.database.Cursor;

import com.velvolio.protocol.message.CallMessage;
import com.velvolio.voipcalling.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the calls of a call message from missed_call_logs.
 */
public final class CallStore {

    private static volatile CallStore instance;

    private final MessagesDatabase db;

    private CallStore(MessagesDatabase db) {
        this.db = db;
    }

    public static CallStore getInstance() {
        if (instance == null) {
            synchronized (CallStore.class) {
                if (instance == null) {
                    instance = new CallStore(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    /** The calls logged for the message's row, oldest first; empty when there are none. */
    public List<CallLog> getCalls(CallMessage message) {
        return read(db, "missed_call_logs", message.rowId);
    }

    static List<CallLog> read(MessagesDatabase db, String table, long messageRowId) {
        List<CallLog> calls = new ArrayList<>();
        db.lock.readLock().lock();
        try (Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT _id, transaction_id, timestamp, call_result FROM " + table + " WHERE message_row_id=? ORDER BY _id", new String[]{String.valueOf(messageRowId)})) {
            while (cursor.moveToNext()) {
                calls.add(new CallLog(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getInt(3)));
            }
        } finally {
            db.lock.readLock().unlock();
        }
        return calls;
    }
}
