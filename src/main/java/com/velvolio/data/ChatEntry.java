package com.velvolio.data;

import com.velvolio.protocol.FMessage;

/** A chat shown in the conversation list, with the message it shows last. */
public final class ChatEntry {

    public FMessage lastMessage;
}
