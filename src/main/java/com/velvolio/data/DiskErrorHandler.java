package com.velvolio.data;

import com.velvolio.util.Log;

/**
 * Told when the storage failed under the database; logs the failure's kind.
 */
public final class DiskErrorHandler {

    public static final DiskErrorHandler INSTANCE = new DiskErrorHandler();

    private DiskErrorHandler() {
    }

    /** kind 1: a database write or read failed with a disk I/O error. */
    public void onDiskError(int kind) {
        Log.e("diskerror/" + kind);
    }
}
