package com.velvolio.util;

import android.os.SystemClock;

/**
 * Times a piece of work named by its log area.
 */
public final class Stopwatch {

    private final String name;
    private final long start = SystemClock.elapsedRealtime();
    private long lastLap = start;

    public Stopwatch(String name) {
        this.name = name;
    }

    /** Milliseconds since the last lap, or since the start. */
    public long lap() {
        long now = SystemClock.elapsedRealtime();
        long lap = now - lastLap;
        lastLap = now;
        return lap;
    }

    /** Milliseconds since the start; logged. */
    public long stop() {
        long elapsed = SystemClock.elapsedRealtime() - start;
        Log.d(name + " took " + elapsed + "ms");
        return elapsed;
    }
}
