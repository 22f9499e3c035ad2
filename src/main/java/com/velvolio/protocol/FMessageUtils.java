package com.velvolio.protocol;

import com.velvolio.UserAccount;
import com.velvolio.data.Contact;
import com.velvolio.protocol.message.SystemMessage;
import com.velvolio.protocol.messages.GroupNotificationMessage;
import com.velvolio.protocol.messages.TextMessage;
import com.velvolio.system.Clock;

/**
 * The rules the message store applies to a message.
 */
public final class FMessageUtils {

    /** Set on a message that replaced the placeholder stored under its key. */
    public static final int FLAG_REPLACED = 64;

    private FMessageUtils() {
    }

    /** Types whose row carries a media file: image, audio, video, document, gif, voice note. */
    public static boolean isMediaType(byte type) {
        return type == 1 || type == 2 || type == 3 || type == 9 || type == 13 || type == 20;
    }

    /** A row of type 0 and status 6: an event of the chat, such as the plaintext marker. */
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

    /** A new chat takes any message as its last; an existing one takes all but system events, group events excepted. */
    public static boolean updatesLastMessage(FMessage message, boolean chatExists) {
        return !chatExists || !isSystemMessage(message) || message instanceof GroupNotificationMessage;
    }

    /** What updates the last message moves the chat up, except group events that someone else did. */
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

    /** The group's creation notice (action 9 or 11) from someone else shows the group's description. */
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

    /** An event of the chat under the user's own key still counts as unread, the plaintext marker excepted. */
    public static boolean countsAsUnread(FMessage message) {
        return isSystemMessage(message) && !isPlaintextMarker(message);
    }

    /** The user wrote it: from this device, or in a group from another of the user's devices. */
    public static boolean isMyMessage(UserAccount account, FMessage message) {
        return !isSystemMessage(message) && (message.key.fromMe || account.isMe(message.remoteResource));
    }

    /** The user's message to the user's own chat. */
    public static boolean isSelfSend(UserAccount account, FMessage message) {
        return message.key.fromMe && account.isMe(message.key.remoteJid);
    }

    /** A text message has text, "" at least, and no mentions is null. */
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

    /** The server's time now: the app keeps no clock skew, so the device's. */
    public static long currentServerTime(Clock clock) {
        return clock.currentTimeMillis();
    }
}
