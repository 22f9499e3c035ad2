package com.velvolio.protocol.message;

import com.velvolio.protocol.FMessage;

/**
 * A row of media_wa_type 0 with status 6: an event of the chat rather than a message. Its action
 * is stored in media_size.
 */
public class SystemMessage extends FMessage {

    public final int action;

    public SystemMessage(Key key, long timestamp, int action) {
        super(key, timestamp, (byte) 0);
        this.action = action;
        setStatus(6);
        setMediaSize(action);
    }
}
