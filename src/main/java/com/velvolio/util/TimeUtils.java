package com.velvolio.util;

import com.velvolio.LocaleStrings;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Calendar days and times of day in the app's locale.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** Whole calendar days from time to now: 0 today, 1 yesterday. */
    public static int daysBetween(long now, long time) {
        return (int) Math.round((startOfDay(now) - startOfDay(time)) / 86400000.0);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The time of day, e.g. 9:41 AM. */
    public static String formatTime(LocaleStrings strings, long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, strings.locale).format(time);
    }

    /** A day-and-time text (already holding the time) as a heading: its first letter capitalised. */
    public static String formatDayAndTime(LocaleStrings strings, String text, long time) {
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(strings.locale) + text.substring(1);
    }
}
