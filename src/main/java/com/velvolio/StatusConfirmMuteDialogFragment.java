package com.velvolio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.b_2$5;

import com.velvolio.data.ContactStore;
import com.velvolio.contact.ContactNames;
import com.velvolio.statusplayback.StatusPlaybackFragment;

/**
 * Asks before muting the statuses of the contact in the "jid" argument; the answer goes to the
 * privacy settings. The status screen that asked plays on when it closes.
 */
public final class StatusConfirmMuteDialogFragment extends DialogFragment {

    /** The dialog for the jid, to be shown for the status screen target. */
    public static DialogFragment newDialog(boolean mute, String jid, StatusPlaybackFragment target) {
        DialogFragment dialog = mute ? new StatusConfirmMuteDialogFragment() : new StatusConfirmUnmuteDialogFragment();
        Bundle args = new Bundle();
        args.putString("jid", jid);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    static Dialog create(DialogFragment fragment, boolean mute) {
        String jid = fragment.getArguments().getString("jid");
        String name = ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(jid));
        return new AlertDialog.Builder(fragment.getActivity())
                .setMessage(fragment.getString(mute ? R.string.status_confirm_mute : R.string.status_confirm_unmute, name))
                .setPositiveButton(mute ? b_2$5.rL : b_2$5.HX, (dialog, which) -> PrivacySettings.getInstance().setStatusMuted(jid, mute))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    static void resumeTarget(DialogFragment fragment) {
        if (fragment.getTargetFragment() instanceof StatusPlaybackFragment) {
            ((StatusPlaybackFragment) fragment.getTargetFragment()).resume();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return create(this, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        resumeTarget(this);
    }
}
