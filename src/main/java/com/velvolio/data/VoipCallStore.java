package com.velvolio.data;

import com.velvolio.protocol.message.VoipCallMessage;
import com.velvolio.protocol.messages.CallLogMessage;
import com.velvolio.voipcalling.CallLog;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The call log of a call message, in call_logs.
 */
public final class VoipCallStore {

    private static volatile VoipCallStore instance;

    private final MessagesDatabase db;
    /** Held while the call log rows are written or deleted. */
    public final ReentrantLock lock = new ReentrantLock();
    public final DatabaseHelper databaseHelper;

    private VoipCallStore(MessagesDatabase db) {
        this.db = db;
        this.databaseHelper = db.helper;
    }

    /** Stores the message's call logs as its call_logs rows, in place of those it had. */
    public void add(CallLogMessage message) {
        CallStore.write(lock, databaseHelper, "call_logs", message.rowId, message.callLogs);
    }

    public static VoipCallStore getInstance() {
        if (instance == null) {
            synchronized (VoipCallStore.class) {
                if (instance == null) {
                    instance = new VoipCallStore(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    /** The newest call logged for the message's row, or null. */
    public CallLog getCallLog(VoipCallMessage message) {
        List<CallLog> logs = CallStore.read(db, "call_logs", message.rowId);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1);
    }
}
