package com.velvolio.system;

/**
 * The device's wall clock, and server times brought to it.
 */
public final class Clock {

    private static volatile Clock instance;

    public static Clock getInstance() {
        if (instance == null) {
            synchronized (Clock.class) {
                if (instance == null) {
                    instance = new Clock();
                }
            }
        }
        return instance;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long currentTime() {
        return currentTimeMillis();
    }

    public long now() {
        return currentTimeMillis();
    }

    /** A server timestamp on the device's clock; the app keeps no skew, so it is the same time. */
    public long toLocalTime(long serverTime) {
        return serverTime;
    }
}
