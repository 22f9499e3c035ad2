package com.velvolio.data;

import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.FMessageUtils;
import com.velvolio.server.MessagingServer;

/**
 * Hands a stored message's outgoing work to the messaging server: the user's own message is
 * sent, another's is acknowledged with a delivery receipt. System events stay on the device.
 */
public final class MessageDispatcher {

    public static final MessageDispatcher INSTANCE = new MessageDispatcher();

    private MessageDispatcher() {
    }

    /** origin: where the message came from, as the caller numbers it (-1: stored directly). */
    public void dispatch(FMessage message, int origin) {
        if (FMessageUtils.isSystemMessage(message)) {
            return;
        }
        MessagingServer server = MessagingServer.getInstance();
        if (message.key.fromMe) {
            server.send("message", "jid", message.key.remoteJid, "id", message.key.id, "media_wa_type", message.mediaWaType,
                    "timestamp", message.timestamp, "text", message.getText(), "status", message.status, "origin", origin);
        } else {
            server.send("receipt", "jid", message.key.remoteJid, "id", message.key.id, "participant", message.remoteResource, "kind", "delivery");
        }
    }
}
