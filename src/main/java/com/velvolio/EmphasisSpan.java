package com.velvolio;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a part of a text in the medium font of the screen it is shown on.
 */
public final class EmphasisSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public EmphasisSpan(Context context) {
        this.typeface = FontUtils.getMediumFont(context);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
