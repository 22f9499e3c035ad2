package com.velvolio.data;

import java.util.Map;

/**
 * The chat changed: its conversation list entry, once the list is built, shows its last message.
 */
final class ChatChangedTask implements Runnable {

    private final MessageStore2 store;
    private final String jid;

    ChatChangedTask(MessageStore2 store, String jid) {
        this.store = store;
        this.jid = jid;
    }

    @Override
    public void run() {
        ChatInfo chat = store.chatCache.get(jid);
        Map<String, ChatEntry> entries = ChatStore.getInstance().chats;
        ChatEntry entry = entries == null ? null : entries.get(jid);
        if (chat != null && entry != null) {
            entry.lastMessage = chat.lastMessage;
        }
    }
}
