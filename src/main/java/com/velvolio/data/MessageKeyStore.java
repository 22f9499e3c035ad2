package com.velvolio.data;

import android.content.ContentValues;

import com.velvolio.protocol.FMessage;
import com.velvolio.system.Clock;

/**
 * The media streaming data of messages (media_streaming_sidecar), one row per message key.
 */
public final class MessageKeyStore {

    private static volatile MessageKeyStore instance;

    private final MessagesDatabase db;

    private MessageKeyStore(MessagesDatabase db) {
        this.db = db;
    }

    public static MessageKeyStore getInstance() {
        if (instance == null) {
            synchronized (MessageKeyStore.class) {
                if (instance == null) {
                    instance = new MessageKeyStore(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    /** Keeps data for the message in place of what it had; null data removes it. */
    public void save(byte[] data, FMessage.Key key) {
        String[] args = {key.remoteJid, key.fromMe ? "1" : "0", key.id};
        db.helper.getWritableDatabase().delete("media_streaming_sidecar", "key_remote_jid=? AND key_from_me=? AND key_id=?", args);
        if (data != null) {
            ContentValues values = new ContentValues(5);
            values.put("sidecar", data);
            values.put("timestamp", Clock.getInstance().currentTimeMillis());
            values.put("key_remote_jid", key.remoteJid);
            values.put("key_from_me", key.fromMe ? 1 : 0);
            values.put("key_id", key.id);
            db.helper.getWritableDatabase().insert("media_streaming_sidecar", values);
        }
    }
}
