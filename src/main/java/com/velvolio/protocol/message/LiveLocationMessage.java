package com.velvolio.protocol.message;

import com.velvolio.protocol.FMessage;

/** media_wa_type 5: a shared location and what its sender did with the sharing. */
public class LiveLocationMessage extends FMessage {

    public int action;

    public LiveLocationMessage(Key key, long timestamp) {
        super(key, timestamp, (byte) 5);
    }
}
