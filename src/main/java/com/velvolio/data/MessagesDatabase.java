package com.velvolio.data;

import com.velvolio.core.AppContext;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds the app's one database and the lock its stores share: readers of message data take the
 * read side, work that must run alone takes the write side.
 */
public final class MessagesDatabase {

    private static volatile MessagesDatabase instance;

    public final DatabaseHelper helper;
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private MessagesDatabase(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static MessagesDatabase getInstance() {
        if (instance == null) {
            synchronized (MessagesDatabase.class) {
                if (instance == null) {
                    instance = new MessagesDatabase(new DatabaseHelper(AppContext.INSTANCE.context));
                }
            }
        }
        return instance;
    }
}
