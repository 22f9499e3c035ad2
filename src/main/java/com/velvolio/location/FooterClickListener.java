package com.velvolio.location;

import android.content.Intent;
import android.view.View;

import com.velvolio.RequestPermissionActivity;

/**
 * The list's extra row, shown while the user does not share: starts sharing, through the
 * permission screen (request 34) while location is not permitted.
 */
final class FooterClickListener implements View.OnClickListener {

    final LiveLocationMapBase.FooterViewHolder holder;

    FooterClickListener(LiveLocationMapBase.FooterViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        LiveLocationMapBase map = holder.map();
        if (map.hasLocationPermission) {
            map.locationHelper.shareLocation(map.activity, map.jid);
        } else {
            map.activity.startActivityForResult(new Intent(map.activity, RequestPermissionActivity.class)
                    .putExtra("drawable_id", android.arch.lifecycle.a_2.a_3.gt)
                    .putExtra("permissions", LocationSharingHelper.PERMISSIONS)
                    .putExtra("perm_denial_message_id", android.support.design.widget.b_2$5.vV)
                    .putExtra("message_id", android.support.design.widget.b_2$5.vW), 34);
        }
    }
}
