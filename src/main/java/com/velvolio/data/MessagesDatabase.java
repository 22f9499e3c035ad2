package com.velvolio.data;

import android.content.ContentValues;

import com.velvolio.core.AppContext;
import com.velvolio.protocol.FMessage;
import com.velvolio.system.Clock;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds the app's one database and the lock its stores share: readers of message data take the
 * read side, work that must run alone takes the write side.
 */
public final class MessagesDatabase {

    private static volatile MessagesDatabase instance;

    public final DatabaseHelper helper;
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private MessagesDatabase(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static MessagesDatabase getInstance() {
        if (instance == null) {
            synchronized (MessagesDatabase.class) {
                if (instance == null) {
                    instance = new MessagesDatabase(new DatabaseHelper(AppContext.INSTANCE.context));
                }
            }
        }
        return instance;
    }

    /** Puts a row of table holding data in column in place of the message's row; null data only removes it. */
    void replaceKeyRow(String table, String column, byte[] data, FMessage.Key key) {
        String[] args = {key.remoteJid, key.fromMe ? "1" : "0", key.id};
        helper.getWritableDatabase().delete(table, "key_remote_jid=? AND key_from_me=? AND key_id=?", args);
        if (data != null) {
            ContentValues values = new ContentValues(5);
            values.put(column, data);
            values.put("timestamp", Clock.getInstance().currentTimeMillis());
            values.put("key_remote_jid", key.remoteJid);
            values.put("key_from_me", key.fromMe ? 1 : 0);
            values.put("key_id", key.id);
            helper.getWritableDatabase().insert(table, values);
        }
    }
}
