package com.velvolio.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvolio.protocol.FMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Brings the store's notices to MessageObservable on the main thread. Message notices: 3 duplicate,
 * 4 added in a new chat, 5 added, 6 added and unarchived, 11 replaced a placeholder, 12 first own
 * message of the chat; -1 changed, 16 payment. A conversation notice (1 deletion asked, 2 rows
 * hidden, 9 all deleted) is a delete notice without messages, counts mapping the chat to -1.
 */
public final class MessageNotifier {

    private static volatile MessageNotifier instance;

    public final Handler messageHandler;
    public final Handler chatHandler;
    public final Handler conversationHandler;

    private MessageNotifier() {
        messageHandler = new Handler(Looper.getMainLooper(), message -> {
            MessageObservable.INSTANCE.notifyMessageChanged((FMessage) message.obj, message.what);
            return true;
        });
        chatHandler = messageHandler;
        conversationHandler = new Handler(Looper.getMainLooper(), message -> {
            Map<String, Integer> counts = message.obj == null ? Collections.emptyMap() : Collections.singletonMap((String) message.obj, -1);
            MessageObservable.INSTANCE.notifyMessagesDeleted(Collections.emptyList(), counts);
            return true;
        });
    }

    public static MessageNotifier getInstance() {
        if (instance == null) {
            synchronized (MessageNotifier.class) {
                if (instance == null) {
                    instance = new MessageNotifier();
                }
            }
        }
        return instance;
    }

    public void notifyChanged(FMessage message, int change) {
        Message.obtain(messageHandler, change, message).sendToTarget();
    }

    /** counts: how many of the messages went per chat jid. */
    public void notifyMessagesDeleted(Collection<FMessage> messages, Map<String, Integer> counts) {
        messageHandler.post(() -> MessageObservable.INSTANCE.notifyMessagesDeleted(messages, counts));
    }
}
