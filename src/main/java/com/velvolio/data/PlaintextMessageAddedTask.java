package com.velvolio.data;

import com.velvolio.protocol.FMessage;

/**
 * On the main thread, after a plaintext marker was added: its chat knows the marker's row.
 */
final class PlaintextMessageAddedTask implements Runnable {

    private final MessageStore2 store;
    private final FMessage marker;

    PlaintextMessageAddedTask(MessageStore2 store, FMessage marker) {
        this.store = store;
        this.marker = marker;
    }

    @Override
    public void run() {
        ChatInfo chat = store.chatCache.get(marker.key.remoteJid);
        if (chat != null && marker.rowId > 1L) {
            chat.markerRowId = marker.rowId;
        }
    }
}
