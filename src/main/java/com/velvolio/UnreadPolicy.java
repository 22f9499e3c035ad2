package com.velvolio;

import com.velvolio.protocol.FMessage;

/**
 * Whether the user's own messages count as unread: the app setting "unread_own_messages", off
 * unless the user turns it on. Others' messages always count.
 */
public final class UnreadPolicy {

    private UnreadPolicy() {
    }

    public static boolean isUnread(FMessage message) {
        return !message.key.fromMe || App.getSettings().getBoolean("unread_own_messages", false);
    }
}
