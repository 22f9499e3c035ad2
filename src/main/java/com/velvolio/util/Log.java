/*
 * Sends every message to the platform log under one fixed tag. Each message goes at debug, info,
 * warning or error level, optionally with a throwable whose stack trace the platform log appends.
 */
package com.velvolio.util;

/**
 * The app's log. Messages name their area, method and what happened, as in
 * "FlatfileStorage/loadFiles/success!".
 */
public final class Log {

    /**
     * One tag for all levels, so a single log filter shows every message of the app.
     */
    private static final String TAG = "velvolio";

    private Log() {
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void i(String message, Throwable throwable) {
        android.util.Log.i(TAG, message, throwable);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void w(String message, Throwable throwable) {
        android.util.Log.w(TAG, message, throwable);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    /**
     * With only a throwable, its string form becomes the message text. A null throwable gives the
     * text "null".
     */
    public static void e(Throwable throwable) {
        android.util.Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }
}
