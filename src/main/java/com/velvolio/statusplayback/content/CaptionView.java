/*
 * Wraps the caption TextView. Setting a caption also sets its tap handler, and hides the view when
 * the caption is null or empty.
 */
package com.velvolio.statusplayback.content;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * A status's caption: shown when there is one.
 */
public final class CaptionView {

    private final TextView text;

    CaptionView(TextView text) {
        this.text = text;
    }

    public void setCaption(String caption, View.OnClickListener onTap) {
        text.setText(caption);
        text.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
        text.setOnClickListener(onTap);
    }

    /**
     * Reports the TextView's visibility, which is GONE when no caption was set.
     */
    public int getVisibility() {
        return text.getVisibility();
    }
}
