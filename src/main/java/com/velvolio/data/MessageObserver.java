package com.velvolio.data;

import com.velvolio.protocol.FMessage;

import java.util.Collection;
import java.util.Map;

/**
 * A screen's listener for stored messages; it overrides what it reacts to. MessageObservable calls
 * it on the main thread.
 */
public abstract class MessageObserver {

    /** A message was added or changed; change is the store's notice code. */
    public void onMessageChanged(FMessage message, int change) {
    }

    /** Messages were deleted; counts holds how many went per chat jid. */
    public void onMessagesDeleted(Collection<FMessage> messages, Map<String, Integer> counts) {
    }
}
