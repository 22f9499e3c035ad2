package com.velvolio.location;

import com.velvolio.messaging.SharingStateNotifier;
import com.velvolio.protocol.UserLocation;
import com.velvolio.system.Clock;
import com.velvolio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live locations the app knows: per chat, who shares there with their latest location (one
 * UserLocation per user, updated in place, so a screen holding it sees each update), and until
 * when the user shares their own location in which chat. The server's deliveries come in
 * through onLocationReceived on the main thread.
 */
public final class LiveLocationManager {

    public interface SharingListener {
        void onSharingStarted(String jid);

        void onSharingStopped(String jid);
    }

    public interface LocationUpdateListener {
        void onLocationUpdated(UserLocation user);

        void onLocationsChanged(String jid);

        void onUserJoined(String jid, String participant);
    }

    private static volatile LiveLocationManager instance;

    private final Clock clock;
    private final LocationSubscriptions subscriptions;
    private final SharingStateNotifier notifier;
    private final Map<String, Map<String, UserLocation>> locations = new HashMap<>();
    private final Map<String, Long> sharingEnds = new HashMap<>();
    private final CopyOnWriteArrayList<SharingListener> sharingListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<LocationUpdateListener> updateListeners = new CopyOnWriteArrayList<>();

    LiveLocationManager(Clock clock, LocationSubscriptions subscriptions, SharingStateNotifier notifier) {
        this.clock = clock;
        this.subscriptions = subscriptions;
        this.notifier = notifier;
    }

    public static LiveLocationManager getInstance() {
        if (instance == null) {
            synchronized (LiveLocationManager.class) {
                if (instance == null) {
                    instance = new LiveLocationManager(Clock.getInstance(), LocationSubscriptions.getInstance(), SharingStateNotifier.getInstance());
                }
            }
        }
        return instance;
    }

    public void addListener(SharingListener listener) {
        sharingListeners.addIfAbsent(listener);
    }

    public void addListener(LocationUpdateListener listener) {
        updateListeners.addIfAbsent(listener);
    }

    public void removeListener(SharingListener listener) {
        sharingListeners.remove(listener);
    }

    public void removeListener(LocationUpdateListener listener) {
        updateListeners.remove(listener);
    }

    /** The users sharing in the chat, in the order they joined. */
    public synchronized List<UserLocation> getLocations(String jid) {
        Map<String, UserLocation> chat = locations.get(jid);
        return chat == null ? new ArrayList<>() : new ArrayList<>(chat.values());
    }

    public synchronized boolean isParticipantSharing(String jid, String participant) {
        Map<String, UserLocation> chat = locations.get(jid);
        return chat != null && chat.containsKey(participant);
    }

    /** Whether the user shares their own location in the chat now. */
    public synchronized boolean isSharing(String jid) {
        return getSharingEnd(jid) > clock.now();
    }

    /** When the user's own sharing in the chat ends, 0 when it never started. */
    public synchronized long getSharingEnd(String jid) {
        Long end = sharingEnds.get(jid);
        return end == null ? 0L : end;
    }

    public void startSharing(String jid, long duration) {
        synchronized (this) {
            sharingEnds.put(jid, clock.now() + duration);
        }
        synchronized (subscriptions.lock) {
            subscriptions.sharingChats.add(jid);
        }
        Log.i("LiveLocationManager/startSharing/" + jid + " for " + duration);
        for (SharingListener listener : sharingListeners) {
            listener.onSharingStarted(jid);
        }
        notifier.notifySharingStateChanged(true);
    }

    public void stopSharing(String jid) {
        synchronized (this) {
            sharingEnds.remove(jid);
        }
        synchronized (subscriptions.lock) {
            subscriptions.sharingChats.remove(jid);
        }
        Log.i("LiveLocationManager/stopSharing/" + jid);
        for (SharingListener listener : sharingListeners) {
            listener.onSharingStopped(jid);
        }
        notifier.notifySharingStateChanged(false);
    }

    /**
     * A location the server delivered for a user of the chat. A known user's entry is updated in
     * place; a new one is added. A join (the user started sharing) is told as such, a first
     * location without one as a change of the chat's list.
     */
    public void onLocationReceived(String jid, UserLocation received, boolean joined) {
        UserLocation user;
        boolean known;
        synchronized (this) {
            Map<String, UserLocation> chat = locations.computeIfAbsent(jid, k -> new LinkedHashMap<>());
            user = chat.get(received.jid);
            known = user != null;
            if (!known) {
                user = new UserLocation(received.jid);
                chat.put(received.jid, user);
            }
            user.latitude = received.latitude;
            user.longitude = received.longitude;
            user.timestamp = received.timestamp;
            user.speed = received.speed;
            user.accuracy = received.accuracy;
            user.bearing = received.bearing;
        }
        for (LocationUpdateListener listener : updateListeners) {
            if (joined) {
                listener.onUserJoined(jid, received.jid);
            } else if (known) {
                listener.onLocationUpdated(user);
            } else {
                listener.onLocationsChanged(jid);
            }
        }
    }
}
