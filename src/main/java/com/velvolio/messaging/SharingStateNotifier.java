/*
 * Keeps one process-wide list of listeners and calls each of them, on the caller's thread, with
 * the new sharing state. Listeners may register and unregister at any time.
 */
package com.velvolio.messaging;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the user's own live location sharing turns on or off.
 */
public final class SharingStateNotifier {

    public interface Listener {
        void onSharingStateChanged(boolean enabled);
    }

    private static volatile SharingStateNotifier instance;

    /**
     * Copy-on-write lets notifying walk a snapshot, so a listener may unregister during its
     * callback without breaking the loop.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static SharingStateNotifier getInstance() {
        if (instance == null) {
            synchronized (SharingStateNotifier.class) {
                if (instance == null) {
                    instance = new SharingStateNotifier();
                }
            }
        }
        return instance;
    }

    public void register(Listener listener) {
        // A listener already present is not added again, so it is called once per change.
        listeners.addIfAbsent(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void notifySharingStateChanged(boolean enabled) {
        for (Listener listener : listeners) {
            listener.onSharingStateChanged(enabled);
        }
    }
}
