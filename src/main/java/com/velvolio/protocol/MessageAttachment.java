package com.velvolio.protocol;

/**
 * The thumbnail of a message as it must be stored: dirty until the store has written it. A null
 * thumbnail means it was removed.
 */
public final class MessageAttachment {

    public boolean dirty = true;
    private final byte[] thumbnail;

    public MessageAttachment(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public synchronized void markSaved() {
        dirty = false;
    }
}
