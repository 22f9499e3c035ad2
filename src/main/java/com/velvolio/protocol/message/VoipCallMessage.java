package com.velvolio.protocol.message;

import com.velvolio.protocol.FMessage;
import com.velvolio.voipcalling.CallLog;

import java.util.List;

/** A message of a voice or video call, holding its call logs. */
public class VoipCallMessage extends FMessage {

    public List<CallLog> callLogs;

    public VoipCallMessage(Key key, long timestamp, byte mediaWaType) {
        super(key, timestamp, mediaWaType);
    }

    public void setCallLogs(List<CallLog> callLogs) {
        this.callLogs = callLogs;
    }
}
