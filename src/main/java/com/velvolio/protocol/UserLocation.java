package com.velvolio.protocol;

import java.io.Serializable;

/**
 * Where a user of a chat was at a time: a shared live location or a fixed final one.
 */
public final class UserLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String jid;
    public double latitude;
    public double longitude;
    /** Time of the fix in ms; 0 when there is no usable fix. */
    public long timestamp;
    public float speed;
    /** In metres. */
    public int accuracy;
    /** In degrees. */
    public int bearing;

    public UserLocation(String jid) {
        this.jid = jid;
    }
}
