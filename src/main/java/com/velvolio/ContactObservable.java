/*
 * Fans out contact change notices to registered observers. Each notify call, from any thread,
 * posts one task to the main looper, and that task calls every observer in registration order.
 */
package com.velvolio;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that registered with it when contacts change, on the main thread.
 */
public final class ContactObservable {

    public static final ContactObservable INSTANCE = new ContactObservable();

    /** A screen's listener; it overrides what it reacts to. */
    public abstract static class Observer {
        public void onContactsChanged() {
        }

        protected void onContactChanged(String jid) {
        }

        public void onContactPhotoChanged(String jid) {
        }
    }

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void registerObserver(Observer observer) {
        // addIfAbsent keeps an observer from being registered twice, which would call it twice per
        // notice.
        observers.addIfAbsent(observer);
    }

    public void unregisterObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyContactChanged(String jid) {
        mainHandler.post(() -> {
            // The copy-on-write list hands this loop a snapshot, so observers may register or
            // unregister meanwhile; one removed mid-loop may still get this notice.
            for (Observer observer : observers) {
                observer.onContactChanged(jid);
            }
        });
    }

    public void notifyContactsChanged() {
        mainHandler.post(() -> {
            for (Observer observer : observers) {
                observer.onContactsChanged();
            }
        });
    }
}
