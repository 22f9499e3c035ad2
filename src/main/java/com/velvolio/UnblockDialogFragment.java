package com.velvolio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether to unblock a contact before doing what needs them unblocked.
 */
public final class UnblockDialogFragment extends DialogFragment {

    /** Called once the user chose to unblock. */
    public interface Listener {
        void onUnblock();
    }

    private Listener listener;

    /** finishOnCancel: the screen closes when the user backs out of the dialog. */
    public static UnblockDialogFragment newInstance(String message, boolean finishOnCancel, Listener listener) {
        UnblockDialogFragment fragment = new UnblockDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("finish", finishOnCancel);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.unblock, (dialog, which) -> listener.onUnblock())
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getArguments().getBoolean("finish")) {
            getActivity().finish();
        }
    }
}
