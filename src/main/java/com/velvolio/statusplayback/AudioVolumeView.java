package com.velvolio.statusplayback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The volume bar the status screen fades out.
 */
public final class AudioVolumeView extends View {

    public AudioVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
