package com.velvolio.protocol.messages;

import com.velvolio.protocol.FMessage;

import java.util.ArrayList;
import java.util.List;

/** A message with several texts that may mention users. */
public class MultiMentionMessage extends FMessage {

    private final List<String> texts = new ArrayList<>();

    public MultiMentionMessage(Key key, long timestamp, byte mediaWaType) {
        super(key, timestamp, mediaWaType);
    }

    public List<String> getTexts() {
        return texts;
    }
}
