/*
 * Hands out the content resolver of the app-wide context through one lazily created shared
 * instance.
 */
package com.velvolio.system;

import android.content.ContentResolver;

import com.velvolio.core.AppContext;

/**
 * The platform's services, reached through the app's Context.
 */
public final class SystemServices {

    private static volatile SystemServices instance;

    public static SystemServices getInstance() {
        if (instance == null) {
            synchronized (SystemServices.class) {
                if (instance == null) {
                    instance = new SystemServices();
                }
            }
        }
        return instance;
    }

    public ContentResolver getContentResolver() {
        // Returns null instead of throwing while the app context is not yet set, so callers must
        // allow for null.
        return AppContext.INSTANCE.context == null ? null : AppContext.INSTANCE.context.getContentResolver();
    }
}
