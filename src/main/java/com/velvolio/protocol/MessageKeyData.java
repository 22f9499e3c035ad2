package com.velvolio.protocol;

/**
 * The media streaming data of a message (its sidecar) as it must be stored: dirty until the store
 * has written it.
 */
public final class MessageKeyData {

    public boolean dirty = true;
    private final byte[] data;

    public MessageKeyData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public synchronized void markSaved() {
        dirty = false;
    }
}
