package com.velvolio.data;

import com.velvolio.protocol.FMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored messages whose pending payload (a receipt or retry) must still be sent; guarded by
 * the list's monitor.
 */
public final class PendingPayloadQueue {

    public static final PendingPayloadQueue INSTANCE = new PendingPayloadQueue();

    public final List<FMessage> messages = new ArrayList<>();

    private PendingPayloadQueue() {
    }
}
