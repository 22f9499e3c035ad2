package com.velvolio.protocol.messages;

import com.velvolio.protocol.message.SystemMessage;

/** A system message about a group; its action says what changed. */
public class GroupNotificationMessage extends SystemMessage {

    public GroupNotificationMessage(Key key, long timestamp, int action) {
        super(key, timestamp, action);
    }
}
