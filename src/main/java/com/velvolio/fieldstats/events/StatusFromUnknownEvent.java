package com.velvolio.fieldstats.events;

/**
 * A status came from a sender who is not in the address book; cached tells whether the sender's
 * status window was still open.
 */
public final class StatusFromUnknownEvent {

    public boolean cached;

    @Override
    public String toString() {
        return "StatusFromUnknownEvent{cached=" + cached + "}";
    }
}
