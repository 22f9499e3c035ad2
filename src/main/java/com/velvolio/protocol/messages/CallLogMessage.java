package com.velvolio.protocol.messages;

import com.velvolio.protocol.message.VoipCallMessage;

/** media_wa_type 8: a call, whose log is in call_logs. */
public class CallLogMessage extends VoipCallMessage {

    public CallLogMessage(Key key, long timestamp) {
        super(key, timestamp, (byte) 8);
    }
}
