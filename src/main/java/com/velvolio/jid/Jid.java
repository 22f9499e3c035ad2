package com.velvolio.jid;

/**
 * A parsed jid; its raw string is the form the messages table stores.
 */
public final class Jid {

    private final String rawString;

    public Jid(String rawString) {
        this.rawString = rawString;
    }

    public String getRawString() {
        return rawString;
    }

    @Override
    public String toString() {
        return rawString;
    }
}
