package com.velvolio.location;

import com.velvolio.util.Log;

/**
 * A subscription to the live locations of a chat; an initial one asks for every location the
 * server holds there too. The server answers with onResult(ttl): the ms until the subscription
 * lapses, 0 when it named none.
 */
public class LiveLocationRequest {

    public final String jid;
    public final boolean initial;

    public LiveLocationRequest(String jid, boolean initial) {
        this.jid = jid;
        this.initial = initial;
    }

    public void onResult(int ttl) {
        Log.i("LiveLocationRequest/onResult/" + jid + " ttl " + ttl);
    }
}
