/*
 * Opens the system location settings screen from the map's activity when the dialog button this
 * listener is attached to is pressed.
 */
package com.velvolio.location;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** The location settings notice's button: opens the device's location settings. */
final class NoticeClickListener implements DialogInterface.OnClickListener {

    final LiveLocationMapBase map;

    NoticeClickListener(LiveLocationMapBase map) {
        this.map = map;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is never checked, so any button this listener is attached to opens
        // the settings.
        map.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
