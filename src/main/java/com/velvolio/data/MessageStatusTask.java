/*
 * Applies a status change to one stored message on the store's thread, and notifies observers when
 * the row was written.
 */
package com.velvolio.data;

import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.StatusOrder;

/**
 * On the store's thread: the user's message reached status (4: the server has it, at timestamp); a status is never lowered. then runs afterwards.
 */
final class MessageStatusTask implements Runnable {

    private final MessageStore2 store;
    private final FMessage.Key key;
    private final int status;
    private final long timestamp;
    private final Runnable then;

    MessageStatusTask(MessageStore2 store, FMessage.Key key, int status, long timestamp, Runnable then) {
        this.store = store;
        this.key = key;
        this.status = status;
        this.timestamp = timestamp;
        this.then = then;
    }

    @Override
    public void run() {
        FMessage message = store.getMessageByKey(key);
        if (status == 4) {
            // Status 4 goes through handleReceivedByServer even for an unknown key, passing a
            // recipient count of 0 when no message is found.
            store.handleReceivedByServer(key, message == null ? 0 : message.recipientCount, timestamp);
        } else if (message != null && StatusOrder.compare(message.status, status) < 0) {
            // Only a message that was found and that StatusOrder ranks below the new status is
            // changed; otherwise nothing is written or notified.
            message.setStatus(status);
            if (store.updateMessage(message, status)) {
                store.messageNotifier.notifyChanged(message, -1);
            }
        }
        if (then != null) {
            then.run();
        }
    }
}
