package com.velvolio.data;

import android.database.Cursor;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How many messages of each type the user sent to each jid: the frequents table, kept in memory.
 */
public final class FrequentsCache {

    /** A jid and a media type. */
    public static final class Key {
        public final String jid;
        public final byte type;

        public Key(String jid, byte type) {
            this.jid = jid;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).jid.equals(jid) && ((Key) o).type == type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(jid, type);
        }
    }

    private static volatile FrequentsCache instance;

    private final MessagesDatabase db;
    private volatile Map<Key, Integer> counts;

    private FrequentsCache(MessagesDatabase db) {
        this.db = db;
    }

    public static FrequentsCache getInstance() {
        if (instance == null) {
            synchronized (FrequentsCache.class) {
                if (instance == null) {
                    instance = new FrequentsCache(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    /** The counts, read from the table the first time. */
    public synchronized Map<Key, Integer> getCounts() {
        if (counts == null) {
            counts = new ConcurrentHashMap<>();
            try (Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT jid, type, message_count FROM frequents", null)) {
                while (cursor.moveToNext()) {
                    counts.put(new Key(cursor.getString(0), (byte) cursor.getInt(1)), cursor.getInt(2));
                }
            }
        }
        return counts;
    }

    public void clear() {
        getCounts().clear();
    }

    /** Forgets the jid, in memory and in the table. */
    public void remove(String jid) {
        getCounts().keySet().removeIf(key -> key.jid.equals(jid));
        db.helper.getWritableDatabase().delete("frequents", "jid=?", new String[]{jid});
    }
}
