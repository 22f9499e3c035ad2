/*
 * Adds a list of call logs to a message; the media_wa_type passed in sets its kind.
 */
package com.velvolio.protocol.message;

import com.velvolio.protocol.FMessage;
import com.velvolio.voipcalling.CallLog;

import java.util.List;

/** A message about calls, holding their logs. */
public class CallMessage extends FMessage {

    public List<CallLog> calls;

    public CallMessage(Key key, long timestamp, byte mediaWaType) {
        super(key, timestamp, mediaWaType);
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setCalls(List<CallLog> calls) {
        this.calls = calls;
    }
}
