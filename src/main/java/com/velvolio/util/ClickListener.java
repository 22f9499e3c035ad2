package com.velvolio.util;

import android.view.View;

/**
 * A click listener of the app's views; subclasses handle the click in onViewClick.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
