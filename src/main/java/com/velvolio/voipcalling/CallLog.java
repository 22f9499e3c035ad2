package com.velvolio.voipcalling;

/**
 * One logged call of a call message: a row of call_logs or missed_call_logs.
 */
public final class CallLog {

    public final long rowId;
    public final String transactionId;
    public final long timestamp;
    public final int callResult;

    public CallLog(long rowId, String transactionId, long timestamp, int callResult) {
        this.rowId = rowId;
        this.transactionId = transactionId;
        this.timestamp = timestamp;
        this.callResult = callResult;
    }
}
