package com.velvolio;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * A screen that shows dialogs as fragments, so they outlive a rotation.
 */
public class DialogActivity extends Activity {

    public void showDialogFragment(DialogFragment fragment) {
        fragment.show(getFragmentManager(), null);
    }
}
