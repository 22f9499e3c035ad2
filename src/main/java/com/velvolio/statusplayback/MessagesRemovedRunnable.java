package com.velvolio.statusplayback;

import com.velvolio.protocol.FMessage;
import com.velvolio.statusplayback.content.StatusContent;

import java.util.Collection;

/**
 * After some of the user's statuses were deleted from the shown list: lets their contents go and
 * keeps showing the status that was shown (at its new position), or the one that took its place.
 * With none left the host moves on.
 */
final class MessagesRemovedRunnable implements Runnable {

    private final StatusPlaybackFragment fragment;
    private final Collection<FMessage> removed;
    private final int newPosition;

    MessagesRemovedRunnable(StatusPlaybackFragment fragment, Collection<FMessage> removed, int newPosition) {
        this.fragment = fragment;
        this.removed = removed;
        this.newPosition = newPosition;
    }

    @Override
    public void run() {
        for (FMessage message : removed) {
            fragment.contentCache.remove(message.key);
        }
        StatusPlaybackFragment.updateProgressStates(fragment);
        if (fragment.messages.isEmpty()) {
            StatusPlaybackFragment.moveNext(fragment, 0);
            return;
        }
        int position = Math.max(0, Math.min(newPosition, fragment.messages.size() - 1));
        StatusContent shown = fragment.contentCache.get(fragment.messages.get(position).key);
        if (shown != null && shown.started) {
            fragment.position = position;
            fragment.progressView.setPosition(position);
        } else {
            fragment.position = -1;
            fragment.setPosition(position, 0);
        }
    }
}
