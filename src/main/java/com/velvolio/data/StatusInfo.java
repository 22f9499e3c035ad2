package com.velvolio.data;

import android.text.TextUtils;

import com.velvolio.protocol.FMessage;
import com.velvolio.system.Clock;

/**
 * One sender's statuses (status_list): those above lastReadMessageTableId are unseen, the first
 * two of them downloaded at once. The user's own, under the empty jid, are never unseen.
 */
public final class StatusInfo {

    static final long EXPIRY = 86400000L;

    private final Clock clock;
    public final String jid;
    public long messageTableId;
    public long lastReadMessageTableId;
    public long lastReadReceiptSentMessageTableId;
    public long firstUnreadMessageTableId = 1L;
    public long autodownloadLimitMessageTableId = 1L;
    public long timestamp;
    public int unseenCount;
    public int totalCount;
    public FMessage lastMessage;

    StatusInfo(Clock clock, String jid) {
        this.clock = clock;
        this.jid = jid;
    }

    /** A copy of old. */
    public StatusInfo(Clock clock, StatusInfo old) {
        this(clock, old.jid);
        messageTableId = old.messageTableId;
        lastReadMessageTableId = old.lastReadMessageTableId;
        lastReadReceiptSentMessageTableId = old.lastReadReceiptSentMessageTableId;
        firstUnreadMessageTableId = old.firstUnreadMessageTableId;
        autodownloadLimitMessageTableId = old.autodownloadLimitMessageTableId;
        timestamp = old.timestamp;
        unseenCount = old.unseenCount;
        totalCount = old.totalCount;
        lastMessage = old.lastMessage;
    }

    /** The entry a sender's first status starts; everything before it counts as read. */
    public StatusInfo(Clock clock, FMessage first) {
        this(clock, first.remoteResource);
        lastReadMessageTableId = first.rowId - 1L;
        lastReadReceiptSentMessageTableId = first.rowId - 1L;
        addMessage(first);
    }

    private boolean tracksUnseen(FMessage message) {
        return !TextUtils.isEmpty(jid) && !message.key.fromMe;
    }

    /** The sender's last status is not expired. */
    public boolean isLive() {
        return timestamp + EXPIRY > clock.currentTimeMillis();
    }

    /** Some status of the sender is unseen and not expired. */
    public boolean hasUnseen() {
        return unseenCount > 0 && isLive();
    }

    public StatusInfo addMessage(FMessage message) {
        messageTableId = message.rowId;
        lastMessage = message;
        timestamp = message.timestamp;
        totalCount++;
        if (tracksUnseen(message) && message.rowId > lastReadMessageTableId) {
            unseenCount++;
            if (unseenCount == 1) {
                firstUnreadMessageTableId = message.rowId;
            }
            if (unseenCount <= 2) {
                autodownloadLimitMessageTableId = message.rowId;
            }
        }
        return this;
    }

    /** Counts the status out; null when it was the sender's last. */
    public StatusInfo removeMessage(FMessage message) {
        if (--totalCount <= 0) {
            return null;
        }
        if (tracksUnseen(message) && message.rowId > lastReadMessageTableId && unseenCount > 0) {
            unseenCount--;
        }
        return this;
    }

    /**
     * Counts the status out of a copy; null when it was the sender's last. When it was one the
     * pointers name, the copy's messageTableId is -1: it must be rebuilt from the database.
     */
    public StatusInfo removeMessageForRegeneration(FMessage message) {
        StatusInfo updated = new StatusInfo(clock, this).removeMessage(message);
        if (updated != null && (message.rowId == messageTableId || message.rowId == firstUnreadMessageTableId || message.rowId == autodownloadLimitMessageTableId)) {
            updated.messageTableId = -1L;
        }
        return updated;
    }

    @Override
    public String toString() {
        return "StatusInfo{jid=" + jid + " last=" + messageTableId + " read=" + lastReadMessageTableId + " unseen=" + unseenCount + "/" + totalCount + "}";
    }

    /** The user's own statuses count as seen, others' up to lastReadMessageTableId. */
    public boolean isSeen(FMessage message) {
        return !tracksUnseen(message) || message.rowId <= lastReadMessageTableId;
    }
}
