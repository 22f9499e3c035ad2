/*
 * Deletes messages one by one through MessageStore2.deleteMessage and tallies how many went for
 * each chat. After the loop it sends a single notification with the whole collection and the
 * tallies.
 */
package com.velvolio.data;

import com.velvolio.protocol.FMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * On the store's thread: deletes the messages (deleteMessages), then tells the observers how many went per chat.
 */
final class DeleteMessagesTask implements Runnable {

    private final MessageStore2 store;
    private final Collection<FMessage> messages;
    private final boolean deleteFiles;
    private final boolean updateModTag;

    DeleteMessagesTask(MessageStore2 store, Collection<FMessage> messages, boolean deleteFiles, boolean updateModTag) {
        this.store = store;
        this.messages = messages;
        this.deleteFiles = deleteFiles;
        this.updateModTag = updateModTag;
    }

    @Override
    public void run() {
        // The counts are keyed by remote jid: two messages from chat A and one from B give {A=2,
        // B=1}.
        Map<String, Integer> counts = new HashMap<>();
        for (FMessage message : messages) {
            store.deleteMessage(message, deleteFiles, updateModTag, true);
            counts.merge(message.key.remoteJid, 1, Integer::sum);
        }
        store.messageNotifier.notifyMessagesDeleted(messages, counts);
    }
}
