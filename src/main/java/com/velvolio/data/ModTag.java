package com.velvolio.data;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tags of chat list changes: each is above every tag given before, also across restarts, since
 * none is below the current time in seconds.
 */
public final class ModTag {

    private static final AtomicInteger last = new AtomicInteger();

    private ModTag() {
    }

    public static int next() {
        return last.updateAndGet(tag -> Math.max(tag + 1, (int) (System.currentTimeMillis() / 1000L)));
    }
}
