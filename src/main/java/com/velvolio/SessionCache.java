package com.velvolio;

/**
 * The session state shared by the stores; the message store only holds it.
 */
public final class SessionCache {

    private static volatile SessionCache instance;

    public static SessionCache getInstance() {
        if (instance == null) {
            synchronized (SessionCache.class) {
                if (instance == null) {
                    instance = new SessionCache();
                }
            }
        }
        return instance;
    }
}
