/*
 * Reports whether the device has a connected active network. It reads this from the platform
 * connectivity service through the app-wide context. One lazily created instance is shared.
 */
package com.velvolio.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvolio.core.AppContext;

/**
 * Whether the device is online now.
 */
public final class NetworkStateManager {

    /**
     * Volatile, so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile NetworkStateManager instance;

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        NetworkInfo network = ((ConnectivityManager) AppContext.INSTANCE.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline. A network that exists but is not
        // yet connected also counts as offline.
        return network != null && network.isConnected();
    }
}
