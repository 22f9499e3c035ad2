package com.velvolio.location;

import android.Manifest;
import android.app.Activity;
import android.location.Location;

import com.velvolio.protocol.UserLocation;
import com.velvolio.system.Clock;

/**
 * Starting the user's own sharing, judging device fixes, and the sharing state of a user's
 * location on the map.
 */
public final class LocationSharingHelper {

    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** How long a started sharing lasts. */
    static final long SHARING_DURATION = 15 * 60 * 1000L;

    /** A location older than this is no longer shown as ongoing. */
    static final long ONGOING_AGE = 5 * 60 * 1000L;

    private static final long TWO_MINUTES = 2 * 60 * 1000L;

    private static volatile LocationSharingHelper instance;

    private final Clock clock;
    private final LiveLocationManager manager;

    LocationSharingHelper(Clock clock, LiveLocationManager manager) {
        this.clock = clock;
        this.manager = manager;
    }

    public static LocationSharingHelper getInstance() {
        if (instance == null) {
            synchronized (LocationSharingHelper.class) {
                if (instance == null) {
                    instance = new LocationSharingHelper(Clock.getInstance(), LiveLocationManager.getInstance());
                }
            }
        }
        return instance;
    }

    /** Starts sharing the user's own location in the chat. */
    public void shareLocation(Activity activity, String jid) {
        manager.startSharing(jid, SHARING_DURATION);
    }

    /** 0 ongoing (a recent fix), 1 restarting (the last fix is old). */
    public int sharingStatus(UserLocation user) {
        return clock.now() - user.timestamp <= ONGOING_AGE ? 0 : 1;
    }

    /**
     * Whether a new fix should replace the current one: a fix more than two minutes newer always
     * does and one more than two minutes older never; otherwise a more accurate one does, a newer
     * one that is not less accurate does, and a newer one from the same provider does unless it
     * is more than 200 m less accurate.
     */
    public static boolean isBetterLocation(Location location, Location current) {
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > TWO_MINUTES) {
            return true;
        }
        if (timeDelta < -TWO_MINUTES) {
            return false;
        }
        boolean newer = timeDelta > 0;
        int accuracyDelta = (int) (location.getAccuracy() - current.getAccuracy());
        boolean sameProvider = location.getProvider() == null ? current.getProvider() == null : location.getProvider().equals(current.getProvider());
        return accuracyDelta < 0 || (newer && accuracyDelta <= 0) || (newer && accuracyDelta <= 200 && sameProvider);
    }
}
