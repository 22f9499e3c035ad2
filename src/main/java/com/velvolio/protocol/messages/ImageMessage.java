/*
 * An image message: a MediaMessage always built with media_wa_type 1.
 */
package com.velvolio.protocol.messages;

/** media_wa_type 1. */
public class ImageMessage extends MediaMessage {

    public ImageMessage(Key key, long timestamp) {
        super(key, timestamp, (byte) 1);
    }
}
