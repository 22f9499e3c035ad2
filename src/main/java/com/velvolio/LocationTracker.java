package com.velvolio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.velvolio.core.AppContext;

/**
 * The device's location, through Android's LocationManager.
 */
public final class LocationTracker {

    private static volatile LocationTracker instance;

    public static LocationTracker getInstance() {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker();
                }
            }
        }
        return instance;
    }

    private LocationManager manager() {
        return (LocationManager) AppContext.INSTANCE.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Whether any location provider is on. */
    public boolean isEnabled() {
        LocationManager manager = manager();
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The newest fix any provider kept, or null. */
    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        Location best = null;
        for (String provider : manager().getProviders(true)) {
            Location location = manager().getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Asks for fixes every interval ms from the enabled providers; priority 3 or more takes the
     * network provider too. Fastest interval is the least time between two fixes.
     */
    @SuppressLint("MissingPermission")
    public void requestUpdates(int priority, long interval, long fastestInterval, LocationListener listener) {
        LocationManager manager = manager();
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || (priority >= 3 && LocationManager.NETWORK_PROVIDER.equals(provider))) {
                manager.requestLocationUpdates(provider, Math.max(interval, fastestInterval), 0f, listener, Looper.getMainLooper());
            }
        }
    }

    public void removeUpdates(LocationListener listener) {
        manager().removeUpdates(listener);
    }
}
