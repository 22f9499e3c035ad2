package com.velvolio;

import com.velvolio.protocol.FMessage;
import com.velvolio.server.MessagingServer;

/**
 * Hands receipt work to the messaging server.
 */
public final class ReceiptSender {

    private static volatile ReceiptSender instance;

    public static ReceiptSender getInstance() {
        if (instance == null) {
            synchronized (ReceiptSender.class) {
                if (instance == null) {
                    instance = new ReceiptSender();
                }
            }
        }
        return instance;
    }

    /** Reports the server's receipt of the user's message: its kind, send count and delay. */
    public void logServerReceipt(FMessage message, int receiptType, int sendCount, long delay, boolean retry) {
        MessagingServer.getInstance().send("receipt-log", "jid", message.key.remoteJid, "id", message.key.id,
                "receipt", receiptType, "send_count", sendCount, "delay", delay, "retry", retry);
    }

    /** Tells the status's sender that the user has seen it. */
    public void sendStatusReadReceipt(FMessage message) {
        MessagingServer.getInstance().send("receipt", "jid", message.key.remoteJid, "id", message.key.id,
                "participant", message.remoteResource, "receipt", "read");
    }
}
