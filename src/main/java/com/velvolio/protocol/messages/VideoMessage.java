package com.velvolio.protocol.messages;

/** media_wa_type 3, and 13 for a looping video. */
public class VideoMessage extends MediaMessage {

    public VideoMessage(Key key, long timestamp, byte mediaWaType) {
        super(key, timestamp, mediaWaType);
    }
}
