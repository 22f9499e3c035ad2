package com.velvolio;

/**
 * Features of the app that are switched on in this build.
 */
public final class Features {

    /** Mentions and contact cards of stored messages are indexed for search. */
    public static volatile boolean mentionIndexEnabled = true;

    private Features() {
    }
}
