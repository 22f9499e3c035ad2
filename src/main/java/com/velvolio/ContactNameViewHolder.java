package com.velvolio;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a contact's name in a screen's name view.
 */
public final class ContactNameViewHolder {

    private final TextView nameView;

    public ContactNameViewHolder(View root, int id) {
        nameView = (TextView) root.findViewById(id);
    }

    /** The name, with the icon (or none) after it. */
    public void setName(String name, Drawable icon) {
        nameView.setText(name);
        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
    }

    /** The user's own statuses: the "my status" label. */
    public void setMyStatus() {
        setName(nameView.getContext().getString(R.string.status_my_status), null);
    }

    /** A verified account gets the verified badge after its name. */
    public void setVerified(boolean verified) {
        Drawable badge = verified ? nameView.getContext().getDrawable(R.drawable.status_verified) : null;
        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, badge, null);
    }
}
