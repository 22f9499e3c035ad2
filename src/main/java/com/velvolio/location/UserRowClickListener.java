package com.velvolio.location;

import android.view.View;

import com.velvolio.protocol.UserLocation;

/**
 * A row of the users list: selects its user; on the selected user (not the user themselves) it
 * opens the contact menu.
 */
final class UserRowClickListener implements View.OnClickListener {

    final LiveLocationMapBase.ContactLocationViewHolder holder;
    final UserLocation user;

    UserRowClickListener(LiveLocationMapBase.ContactLocationViewHolder holder, UserLocation user) {
        this.holder = holder;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        LiveLocationMapBase map = holder.map();
        if (map.selectedUser == user && !map.account.isMe(user.jid)) {
            map.contextMenuContact = map.contactStore.findContact(user.jid);
            view.showContextMenu();
        } else {
            LiveLocationMapBase.selectUser(map, user);
        }
    }
}
