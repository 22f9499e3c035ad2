package com.velvolio;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvolio.data.MessagesDatabase;
import com.velvolio.data.db.Database;
import com.velvolio.util.Log;

import java.io.File;

/**
 * Counts the message rows that share a media file, in media_refs. A file goes when its last
 * reference is released with deleteFiles set; a file without a count has one reference.
 */
public final class MediaFileManager {

    private static volatile MediaFileManager instance;

    private final MessagesDatabase db;

    private MediaFileManager(MessagesDatabase db) {
        this.db = db;
    }

    public static MediaFileManager getInstance() {
        if (instance == null) {
            synchronized (MediaFileManager.class) {
                if (instance == null) {
                    instance = new MediaFileManager(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    private int refCount(Database database, File file) {
        try (Cursor cursor = database.rawQuery("SELECT ref_count FROM media_refs WHERE path=?", new String[]{file.getAbsolutePath()})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** count more message rows use the file; isCopy tells whether it is the app's own copy. */
    public synchronized void addReferences(File file, int count, boolean isCopy) {
        Database database = db.helper.getWritableDatabase();
        ContentValues values = new ContentValues(2);
        values.put("ref_count", refCount(database, file) + count);
        if (database.update("media_refs", values, "path=?", new String[]{file.getAbsolutePath()}) == 0) {
            values.put("path", file.getAbsolutePath());
            database.insert("media_refs", values);
        }
        Log.i("mediafilemanager/add " + file + " +" + count + " copy:" + isCopy);
    }

    /** count rows stopped using the file; the last one deletes it when deleteFiles is set. */
    public synchronized void releaseMedia(File file, byte mediaWaType, boolean deleteFiles, int count) {
        Database database = db.helper.getWritableDatabase();
        int left = refCount(database, file) - count;
        String[] path = {file.getAbsolutePath()};
        if (left > 0) {
            ContentValues values = new ContentValues(1);
            values.put("ref_count", left);
            database.update("media_refs", values, "path=?", path);
            Log.i("mediafilemanager/release " + file + " type:" + mediaWaType + " left:" + left);
            return;
        }
        database.delete("media_refs", "path=?", path);
        Log.i("mediafilemanager/release " + file + " type:" + mediaWaType + " last, deleted:" + (deleteFiles && file.delete()));
    }
}
