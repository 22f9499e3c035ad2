/*
 * Selects a row's user on its map when a row of the selected users list is clicked, with no
 * further check on the user.
 */
package com.velvolio.location;

import android.view.View;

import com.velvolio.protocol.UserLocation;

/** A row of the selected users list: selects its user alone. */
final class SelectedUserRowClickListener implements View.OnClickListener {

    final LiveLocationMapBase.SelfLocationViewHolder holder;
    final UserLocation user;

    SelectedUserRowClickListener(LiveLocationMapBase.SelfLocationViewHolder holder, UserLocation user) {
        this.holder = holder;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        // The map is taken from the holder at click time, and selectUser is static, taking that
        // map as its argument.
        LiveLocationMapBase.selectUser(holder.map(), user);
    }
}
