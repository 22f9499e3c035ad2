/*
 * Stores a status as seen through the fragment's status store. Only when the store reports that it
 * stored something, it posts to the main thread so the current host can update the contact's
 * unseen mark.
 */
package com.velvolio.statusplayback;

import com.velvolio.protocol.FMessage;
import com.velvolio.util.Log;

/**
 * Runs on the store's thread: stores the status as seen in status_list, then tells the status
 * screen's host on the main thread.
 */
final class MarkSeenRunnable implements Runnable {

    private final StatusPlaybackFragment fragment;
    private final FMessage message;
    private final FMessage next;
    private final FMessage afterNext;
    private final boolean receiptSent;

    MarkSeenRunnable(StatusPlaybackFragment fragment, FMessage message, FMessage next, FMessage afterNext, boolean receiptSent) {
        this.fragment = fragment;
        this.message = message;
        this.next = next;
        this.afterNext = afterNext;
        this.receiptSent = receiptSent;
    }

    @Override
    public void run() {
        // next, afterNext and receiptSent go to markSeen unchanged; on a false result nothing is
        // logged or posted.
        if (fragment.statusStore.markSeen(message, next, afterNext, receiptSent)) {
            Log.i("statusplayback/markseen/stored " + message.key);
            fragment.notifier.post(() -> {
                // The host is looked up when the posted task runs, not when it is queued, and a
                // null host is skipped.
                StatusPlaybackFragment.PlaybackHost host = StatusPlaybackFragment.getPlaybackHost(fragment);
                if (host != null) {
                    host.onMessageSeen(message);
                }
            });
        }
    }
}
