/*
 * Tells whether the user granted the app location access, checking each permission against the
 * app-wide context. One lazily created instance is shared.
 */
package com.velvolio.system;

import android.Manifest;
import android.content.pm.PackageManager;

import com.velvolio.core.AppContext;

/**
 * Which of the app's runtime permissions the user granted.
 */
public final class PermissionChecker {

    private static volatile PermissionChecker instance;

    public static PermissionChecker getInstance() {
        if (instance == null) {
            synchronized (PermissionChecker.class) {
                if (instance == null) {
                    instance = new PermissionChecker();
                }
            }
        }
        return instance;
    }

    /** Fine or coarse location. */
    public boolean hasLocationPermission() {
        // Either grant is enough. With only coarse location granted, the fine check fails and the
        // coarse check makes the result true.
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static boolean granted(String permission) {
        // Checks the app's own grant, so it holds whichever screen or thread asks.
        return AppContext.INSTANCE.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
