package com.velvolio.data;

import com.velvolio.protocol.message.VoipCallMessage;
import com.velvolio.voipcalling.CallLog;

import java.util.List;

/**
 * Reads the call log of a call message from call_logs.
 */
public final class VoipCallStore {

    private static volatile VoipCallStore instance;

    private final MessagesDatabase db;

    private VoipCallStore(MessagesDatabase db) {
        this.db = db;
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
