package com.velvolio.location;

/**
 * Ends the subscription to a chat's live locations; onDone, when given, runs once the server
 * answered.
 */
public final class UnsubscribeRequest {

    public final String jid;
    public final Runnable onDone;

    public UnsubscribeRequest(String jid, Runnable onDone) {
        this.jid = jid;
        this.onDone = onDone;
    }
}
