package com.velvolio.data;

import com.velvolio.App;
import com.velvolio.util.Log;

/**
 * Told when SQLite finds the database corrupt: the app's settings keep "msgstore_corrupt" so the
 * next start can restore the database from its backup.
 */
public final class DatabaseRepair {

    private static volatile DatabaseRepair instance;

    public static DatabaseRepair getInstance() {
        if (instance == null) {
            synchronized (DatabaseRepair.class) {
                if (instance == null) {
                    instance = new DatabaseRepair();
                }
            }
        }
        return instance;
    }

    public void onCorruption() {
        Log.e("databaserepair/corrupt");
        App.getSettings().edit().putBoolean("msgstore_corrupt", true).apply();
    }
}
