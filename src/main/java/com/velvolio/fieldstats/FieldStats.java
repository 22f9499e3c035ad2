package com.velvolio.fieldstats;

import com.velvolio.util.Log;

/**
 * The app's usage statistics. Stands in plainly for the statistics service: its channel logs each
 * event it is given.
 */
public final class FieldStats {

    /** Where events go. */
    public static final class Channel {
        public void send(Object event) {
            Log.i("fieldstats/send " + event);
        }
    }

    private static volatile FieldStats instance;

    public final Channel channel = new Channel();

    public static FieldStats getInstance() {
        if (instance == null) {
            synchronized (FieldStats.class) {
                if (instance == null) {
                    instance = new FieldStats();
                }
            }
        }
        return instance;
    }

    /** A status was seen for the first time. */
    public void onStatusViewed() {
        channel.send("status viewed");
    }
}
