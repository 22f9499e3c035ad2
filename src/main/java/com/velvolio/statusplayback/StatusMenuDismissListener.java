package com.velvolio.statusplayback;

import android.support.v7.widget.PopupMenu;

/**
 * The status menu closed: playback goes on unless, once the closing is done, a confirm dialog took
 * the menu's place or the menu was shown again at its anchor's new place.
 */
final class StatusMenuDismissListener implements PopupMenu.OnDismissListener {

    private final StatusPlaybackFragment fragment;

    StatusMenuDismissListener(StatusPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        fragment.menuShowing = false;
        fragment.notifier.post(() -> {
            if (!fragment.isPlaybackBlocked()) {
                fragment.resume();
            }
        });
    }
}
