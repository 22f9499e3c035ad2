/*
 * Wraps one SQLiteDatabase and forwards each call to it unchanged, so the stores depend on this
 * type rather than on the platform class. There is no state of its own beyond the wrapped handle.
 * Transactions follow the platform's order: begin, then write, then mark successful, then end.
 */
package com.velvolio.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * The app's SQLite database as the stores use it.
 */
public final class Database {

    private final SQLiteDatabase db;

    public Database(SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
        // Group-by and having are always passed as null, so this method cannot group rows;
        // rawQuery is the way to group.
        return db.query(table, columns, selection, args, null, null, orderBy);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return db.update(table, values, where, args);
    }

    /** Returns the new row id, or -1 on failure. */
    public long insert(String table, ContentValues values) {
        // With no null-column hack, an empty ContentValues cannot be inserted: insert reports -1
        // for it, and insertOrThrow throws instead.
        return db.insert(table, null, values);
    }

    public long insertOrThrow(String table, ContentValues values) {
        return db.insertOrThrow(table, null, values);
    }

    public int delete(String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public SQLiteStatement compileStatement(String sql) {
        return db.compileStatement(sql);
    }

    /**
     * Pair each begin with endTransaction in a finally block; the changes commit only if
     * setTransactionSuccessful was called in between, otherwise endTransaction rolls them back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }
}
