package com.velvolio;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks before unmuting the statuses of the contact in the "jid" argument; see
 * StatusConfirmMuteDialogFragment.
 */
public final class StatusConfirmUnmuteDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return StatusConfirmMuteDialogFragment.create(this, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        StatusConfirmMuteDialogFragment.resumeTarget(this);
    }
}
