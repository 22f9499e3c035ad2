package com.velvolio.perf;

import android.os.SystemClock;

import com.velvolio.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Measures one run of a named piece of work with the values it reports, logged when it stops.
 */
public final class PerfTracker {

    private final String name;
    private final Map<Integer, Long> values = new TreeMap<>();
    private long start;

    public PerfTracker(String name) {
        this.name = name;
    }

    public void start() {
        start = SystemClock.elapsedRealtime();
    }

    public void setValue(int key, long value) {
        values.put(key, value);
    }

    public void stop() {
        Log.i("perf/" + name + " time:" + (SystemClock.elapsedRealtime() - start) + " values:" + values);
    }
}
