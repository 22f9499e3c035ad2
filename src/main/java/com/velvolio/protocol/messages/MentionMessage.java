package com.velvolio.protocol.messages;

/** A text that mentions other users. */
public class MentionMessage extends TextMessage {

    public MentionMessage(Key key, long timestamp) {
        super(key, timestamp);
    }
}
