package com.velvolio.data;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The message store's own thread, where its posted work runs one task after another.
 */
public final class HandlerProvider {

    public static final HandlerProvider INSTANCE = new HandlerProvider();

    private Handler handler;

    private HandlerProvider() {
    }

    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("msgstore");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
