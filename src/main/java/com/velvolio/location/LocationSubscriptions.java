package com.velvolio.location;

import com.velvolio.server.LiveLocationServer;

import java.util.HashSet;
import java.util.Set;

/**
 * The chats whose live locations the app is subscribed to at the server: those a screen shows
 * (activeChats) and those the user shares their own location in (sharingChats), both guarded by
 * lock, and the connection that sends the requests.
 */
public final class LocationSubscriptions {

    private static volatile LocationSubscriptions instance;

    public final Object lock = new Object();
    public final Set<String> activeChats = new HashSet<>();
    public final Set<String> sharingChats = new HashSet<>();
    public final LiveLocationServer sender;

    LocationSubscriptions(LiveLocationServer sender) {
        this.sender = sender;
    }

    public static LocationSubscriptions getInstance() {
        if (instance == null) {
            synchronized (LocationSubscriptions.class) {
                if (instance == null) {
                    instance = new LocationSubscriptions(LiveLocationServer.getInstance());
                }
            }
        }
        return instance;
    }

    public void subscribe(String jid, LiveLocationRequest request) {
        synchronized (lock) {
            activeChats.add(jid);
        }
        sender.send(request);
    }
}
