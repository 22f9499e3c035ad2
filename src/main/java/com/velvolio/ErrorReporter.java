package com.velvolio;

import com.velvolio.util.Log;

/**
 * Takes the reports of errors that the app survives but that must be looked at.
 */
public final class ErrorReporter {

    public void report(String message) {
        Log.e("ErrorReporter/report/" + message);
    }
}
