/*
 * A plain text message of media_wa_type 0 whose generic data getter and setter read and write its
 * text field, so its data and its text are one value.
 */
package com.velvolio.protocol.messages;

import com.velvolio.protocol.FMessage;

/** media_wa_type 0: its data is its text. */
public class TextMessage extends FMessage {

    public String text;

    public TextMessage(Key key, long timestamp) {
        super(key, timestamp, (byte) 0);
    }

    @Override
    public String getData() {
        return text;
    }

    @Override
    public void setData(String data) {
        this.text = data;
    }
}
