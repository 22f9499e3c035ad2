package com.velvolio.data;

import android.content.ContentValues;

import com.velvolio.data.db.Database;
import com.velvolio.protocol.FMessage;

import java.util.Map;

/**
 * A chat of the chat list: its chat_list row and the newest deletion job of the chat.
 */
public final class ChatInfo {

    public long messageTableId = 1L;
    public FMessage lastMessage;
    /** Rows at or below this id were deleted by the newest job (1: none). */
    public long deletedMessageRowId = 1L;
    public long deletedStarredMessageRowId = 1L;
    /** The media types the newest job deleted, e.g. ["1","3"]; null when it cleared them all. */
    public String deletedMessageCategories;
    /** The newest row of any kind, the newest read row and the newest row whose receipt went (0: not yet). */
    public long lastMessageTableId = 1L;
    public long lastReadMessageTableId = 1L;
    public long lastReadReceiptSentMessageTableId;
    public long lastImportantMessageTableId = 1L;
    /** The row of the chat's plaintext-disabled marker (1: none known). */
    public long markerRowId = 1L;
    public long sortTimestamp;
    public int modTag;
    public int unseenMessageCount;
    public int unseenMissedCallsCount;
    public int unseenRowCount;
    public long unseenEarliestMessageReceivedTime;
    public boolean archived;
    public boolean showGroupDescription;
    /** The running tone score of the chat's sender (TextScoring). */
    public double gen;
    /** 1 when the user wrote in the chat, -1 when not (0: unknown). */
    public int myMessages;
    public int plaintextDisabled;

    /** Back to no messages: no last message, pointers at row 1, nothing unseen. */
    public void reset() {
        lastMessage = null;
        messageTableId = 1L;
        lastMessageTableId = 1L;
        lastReadMessageTableId = 1L;
        lastReadReceiptSentMessageTableId = 0L;
        lastImportantMessageTableId = 1L;
        modTag = 0;
        unseenMessageCount = 0;
        unseenMissedCallsCount = 0;
        unseenRowCount = 0;
        unseenEarliestMessageReceivedTime = 0L;
    }

    /**
     * Counts a new unread message or missed call; the first unseen row since the chat was read
     * sets the earliest time. The counters go into values for the chat_list row.
     */
    public void updateUnseen(boolean unread, boolean missedCall, ContentValues values, long now) {
        if (unread || missedCall) {
            if (unseenRowCount == 0) {
                unseenEarliestMessageReceivedTime = now;
            }
            unseenRowCount++;
            if (unread) {
                unseenMessageCount++;
            } else {
                unseenMissedCallsCount++;
            }
        }
        values.put("unseen_message_count", unseenMessageCount);
        values.put("unseen_missed_calls_count", unseenMissedCallsCount);
        values.put("unseen_row_count", unseenRowCount);
        values.put("unseen_earliest_message_received_time", unseenEarliestMessageReceivedTime);
    }

    /**
     * The user's own statuses are listed under the empty jid: a new one is filed there before its
     * row is written, and seen at once.
     */
    public static void onOwnStatusAdded(Database db, FMessage message) {
        message.remoteResource = "";
        message.seen = true;
    }

    /**
     * After a message was added to its chat: the conversation list, once built, shows the chat's
     * new last message.
     */
    public static void onMessageAdded(Database db, FMessage message) {
        ChatInfo chat = ChatListStore.instance.get(message.key.remoteJid);
        Map<String, ChatEntry> entries = ChatStore.getInstance().chats;
        ChatEntry entry = entries == null ? null : entries.get(message.key.remoteJid);
        if (chat != null && entry != null && chat.lastMessage != null) {
            entry.lastMessage = chat.lastMessage;
        }
    }
}
