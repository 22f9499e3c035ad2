package com.velvolio.data;

import com.velvolio.protocol.FMessage;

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
}
