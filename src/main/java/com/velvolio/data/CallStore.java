/*
 * Persists and reads the calls attached to a missed call message in missed_call_logs, keyed by the
 * message's row id. add rewrites a message's rows through write under this store's own lock, while
 * getCalls reads through read under the database's read lock; both static helpers take the table
 * name as an argument.
 */
package com.velvolio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvolio.data.db.Database;
import com.velvolio.protocol.messages.MissedCallMessage;

import com.velvolio.protocol.message.CallMessage;
import com.velvolio.voipcalling.CallLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The calls of a missed call message, in missed_call_logs.
 */
public final class CallStore {

    private static volatile CallStore instance;

    private final MessagesDatabase db;
    /** Held while the missed call rows are written or deleted. */
    public final ReentrantLock lock = new ReentrantLock();
    public final DatabaseHelper databaseHelper;

    private CallStore(MessagesDatabase db) {
        this.db = db;
        this.databaseHelper = db.helper;
    }

    /** Stores the message's calls as its missed_call_logs rows, in place of those it had. */
    public void add(MissedCallMessage message) {
        write(lock, databaseHelper, "missed_call_logs", message.rowId, message.calls);
    }

    static void write(ReentrantLock lock, DatabaseHelper helper, String table, long messageRowId, List<CallLog> calls) {
        lock.lock();
        try {
            Database database = helper.getWritableDatabase();
            // Deleting first makes add a replace: calling it twice for message row 42 with two
            // calls leaves two rows, not four.
            database.delete(table, "message_row_id=?", new String[]{String.valueOf(messageRowId)});
            // A null list counts as empty, so only the delete runs and the message ends with no
            // rows.
            for (CallLog call : calls == null ? Collections.<CallLog>emptyList() : calls) {
                // The capacity matches the four columns put below.
                ContentValues values = new ContentValues(4);
                values.put("message_row_id", messageRowId);
                values.put("transaction_id", call.transactionId);
                values.put("timestamp", call.timestamp);
                values.put("call_result", call.callResult);
                database.insert(table, values);
            }
        } finally {
            lock.unlock();
        }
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
        // try-with-resources closes the cursor before the finally block releases the read lock.
        try (Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT _id, transaction_id, timestamp, call_result FROM " + table + " WHERE message_row_id=? ORDER BY _id", new String[]{String.valueOf(messageRowId)})) {
            while (cursor.moveToNext()) {
                // Columns are read by position in the SELECT's order: id, transaction id,
                // timestamp, call result.
                calls.add(new CallLog(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getInt(3)));
            }
        } finally {
            db.lock.readLock().unlock();
        }
        return calls;
    }
}
