package com.velvolio;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's fonts.
 */
public final class FontUtils {

    private FontUtils() {
    }

    /** The medium weight of the system's sans-serif font. */
    public static Typeface getMediumFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static void applyMediumFont(TextView view) {
        view.setTypeface(getMediumFont(view.getContext()));
    }
}
