/*
 * Formats a timestamp as a time of day through TimeUtils, using the LocaleStrings taken once, when
 * the lazily created singleton is first requested.
 */
package com.velvolio.common;

import com.velvolio.LocaleStrings;
import com.velvolio.util.TimeUtils;

/**
 * Writes times in the app's locale.
 */
public final class TimeFormatter {

    /**
     * volatile lets the double-checked getInstance hand other threads only a fully built instance.
     */
    private static volatile TimeFormatter instance;

    private final LocaleStrings strings;

    private TimeFormatter(LocaleStrings strings) {
        this.strings = strings;
    }

    public static TimeFormatter getInstance() {
        if (instance == null) {
            synchronized (TimeFormatter.class) {
                if (instance == null) {
                    instance = new TimeFormatter(LocaleStrings.getInstance());
                }
            }
        }
        return instance;
    }

    /** The time of day, e.g. 9:41 AM. */
    public String formatTime(long time) {
        return TimeUtils.formatTime(strings, time);
    }
}
