package com.velvolio.data;

/**
 * The statuses kept in memory; the status screen only hands it on.
 */
public final class StatusCache {

    private static volatile StatusCache instance;

    public static StatusCache getInstance() {
        if (instance == null) {
            synchronized (StatusCache.class) {
                if (instance == null) {
                    instance = new StatusCache();
                }
            }
        }
        return instance;
    }
}
