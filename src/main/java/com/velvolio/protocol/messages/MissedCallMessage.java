package com.velvolio.protocol.messages;

import com.velvolio.protocol.message.CallMessage;

/** media_wa_type 10: a missed call, whose calls are in missed_call_logs. */
public class MissedCallMessage extends CallMessage {

    public MissedCallMessage(Key key, long timestamp) {
        super(key, timestamp, (byte) 10);
    }
}
