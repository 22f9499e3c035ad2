/*
 * Turns a tap on the status menu's mute or unmute item into a StatusConfirmMuteDialogFragment for
 * the fragment's contact; any other item is left unhandled.
 */
package com.velvolio.statusplayback;

import android.support.v4.app.DialogFragment;
import android.support.design.widget.AppBarLayout$1;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.velvolio.StatusConfirmMuteDialogFragment;

/**
 * The status menu's item: asks to mute or to unmute the contact's statuses in its confirm dialog.
 */
final class StatusMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    private final StatusPlaybackFragment fragment;

    StatusMenuItemClickListener(StatusPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // An id of AppBarLayout$1.mG asks to mute and AppBarLayout$1.mK asks to unmute; any other
        // id returns false, so the click is not consumed.
        boolean mute = item.getItemId() == AppBarLayout$1.mG;
        if (!mute && item.getItemId() != AppBarLayout$1.mK) {
            return false;
        }
        DialogFragment dialog = StatusConfirmMuteDialogFragment.newDialog(mute, fragment.contactJid, fragment);
        dialog.show(fragment.getFragmentManager(), dialog.getClass().getName());
        // Runs the dialog's show now instead of on a later pass of the main thread, so the dialog
        // is already added when StatusMenuDismissListener's posted check runs.
        fragment.getFragmentManager().executePendingTransactions();
        return true;
    }
}
