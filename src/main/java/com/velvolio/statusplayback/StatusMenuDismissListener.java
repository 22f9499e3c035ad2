package com.velvolio.statusplayback;

import android.widget.PopupWindow;

/**
 * The status menu closed: playback goes on unless a confirm dialog took the menu's place.
 */
final class StatusMenuDismissListener implements PopupWindow.OnDismissListener {

    private final StatusPlaybackFragment fragment;

    StatusMenuDismissListener(StatusPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.menuShowing = false;
        if (!fragment.isPlaybackBlocked()) {
            fragment.resume();
        }
    }
}
