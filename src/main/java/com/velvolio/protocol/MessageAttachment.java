package com.velvolio.protocol;

/**
 * The thumbnail of a message as it must be stored: dirty until the store has written it. A null
 * target means the thumbnail was removed.
 */
public final class MessageAttachment {

    public boolean dirty = true;
    private final byte[] target;

    public MessageAttachment(byte[] target) {
        this.target = target;
    }

    public byte[] getTarget() {
        return target;
    }

    public synchronized void markSaved() {
        dirty = false;
    }
}
