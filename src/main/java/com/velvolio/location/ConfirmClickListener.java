package com.velvolio.location;

import android.content.DialogInterface;

/** The stop sharing dialog's confirmation: ends the user's own sharing in the map's chat. */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final LiveLocationMapBase map;

    ConfirmClickListener(LiveLocationMapBase map) {
        this.map = map;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        map.liveLocationManager.stopSharing(map.jid);
    }
}
