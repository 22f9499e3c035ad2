package com.velvolio.protocol;

import com.velvolio.UserAccount;
import com.velvolio.data.Contact;
import com.velvolio.protocol.message.SystemMessage;
import com.velvolio.protocol.messages.GroupNotificationMessage;
import com.velvolio.protocol.messages.TextMessage;
import com.velvolio.protocol.messages.VideoMessage;
import com.velvolio.system.Clock;

/**
 * The rules the message store applies to a message.
 */
public final class FMessageUtils {

    /** Set on a message that replaced the placeholder stored under its key. */
    public static final int FLAG_REPLACED = 64;

    private FMessageUtils() {
    }

    /** Types whose row carries a media file. */
    public static boolean isMediaType(byte type) {
        return type == 1 || type == 2 || type == 3 || type == 9 || type == 13 || type == 20;
    }

    /** A type 0, status 6 row: an event of the chat. */
    public static boolean isSystemMessage(FMessage message) {
        return message instanceof SystemMessage;
    }

    /** The plaintext-disabled marker: the user's system message with action 19. */
    public static boolean isPlaintextMarker(FMessage message) {
        return message instanceof SystemMessage && message.key.fromMe && ((SystemMessage) message).action == 19;
    }

    /** Someone else's message that mentions the user or quotes one of the user's messages. */
    public static boolean isImportant(UserAccount account, FMessage message) {
        Contact me = account.getMe();
        if (message.key.fromMe || me == null) {
            return false;
        }
        return (message.mentionedJids != null && message.mentionedJids.contains(me.jid))
                || (message.quotedMessage != null && message.quotedMessage.key.fromMe);
    }

    /** A new chat takes any message as its last; an existing one all but events other than group events. */
    public static boolean updatesLastMessage(FMessage message, boolean chatExists) {
        return !chatExists || !isSystemMessage(message) || message instanceof GroupNotificationMessage;
    }

    /** As the last message, except group events someone else did. */
    public static boolean updatesSortTimestamp(UserAccount account, FMessage message, boolean chatExists) {
        if (chatExists && message instanceof GroupNotificationMessage && !account.isMe(message.remoteResource)) {
            return false;
        }
        return updatesLastMessage(message, chatExists);
    }

    /** Any message but a system event brings an archived chat back. */
    public static boolean unarchivesChat(FMessage message) {
        return !isSystemMessage(message);
    }

    /** The group's creation notice (action 9 or 11) from someone else. */
    public static boolean showsGroupDescription(UserAccount account, FMessage message) {
        if (!(message instanceof GroupNotificationMessage) || account.isMe(message.remoteResource)) {
            return false;
        }
        int action = ((GroupNotificationMessage) message).action;
        return action == 9 || action == 11;
    }

    /** Placeholders (11) and revoked messages (15) are stored only in a chat that exists. */
    public static boolean skipsChatCreation(FMessage message) {
        return message.mediaWaType == 11 || message.mediaWaType == 15;
    }

    /** An event under the user's key counts as unread, the plaintext marker excepted. */
    public static boolean countsAsUnread(FMessage message) {
        return isSystemMessage(message) && !isPlaintextMarker(message);
    }

    /** The user wrote it, here or (in a group) on another device. */
    public static boolean isMyMessage(UserAccount account, FMessage message) {
        return !isSystemMessage(message) && (message.key.fromMe || account.isMe(message.remoteResource));
    }

    /** The user's message to the user's own chat. */
    public static boolean isSelfSend(UserAccount account, FMessage message) {
        return message.key.fromMe && account.isMe(message.key.remoteJid);
    }

    /** A text has text ("" at least); no mentions is null. */
    public static void normalize(FMessage message) {
        if (message instanceof TextMessage && message.dataType == 0 && message.getText() == null) {
            message.setText("");
        }
        if (message.mentionedJids != null && message.mentionedJids.isEmpty()) {
            message.mentionedJids = null;
        }
    }

    public static void markReplaced(FMessage message) {
        message.flags |= FLAG_REPLACED;
    }

    public static String describe(FMessage message) {
        return message.key + " type=" + message.mediaWaType + " status=" + message.status + " remote_resource=" + message.remoteResource + " timestamp=" + message.timestamp;
    }

    /** The app keeps no clock skew: the device's time. */
    public static long currentServerTime(Clock clock) {
        return clock.currentTimeMillis();
    }

    /** The video carries its streaming sidecar, so it plays while its file still loads. */
    public static boolean isStreamable(VideoMessage message) {
        return message.keyData != null;
    }
}
