package com.velvolio.util;

import android.os.Looper;

/**
 * Assertions on the app's own state. A failed check is a bug and throws.
 */
public final class Checks {

    private Checks() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("check failed");
        }
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("checkNotNull failed");
        }
        return value;
    }

    /**
     * Slow work (file and database loads) must not run on the main thread.
     */
    public static void checkThread() {
        if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("checkThread failed: called on the main thread");
        }
    }
}
