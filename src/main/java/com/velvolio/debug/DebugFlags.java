package com.velvolio.debug;

public final class DebugFlags {

    private DebugFlags() {
    }

    /** Set with -Dvelvolio.skipDiagnostics=true to leave out the diagnostic queries and logs. */
    public static boolean shouldSkipDiagnostics() {
        return Boolean.getBoolean("velvolio.skipDiagnostics");
    }
}
