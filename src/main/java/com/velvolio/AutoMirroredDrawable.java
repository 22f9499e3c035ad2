package com.velvolio;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

/**
 * Draws a drawable mirrored when the layout runs right to left, e.g. a back arrow.
 */
public final class AutoMirroredDrawable extends InsetDrawable {

    public AutoMirroredDrawable(Drawable drawable) {
        super(drawable, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            canvas.save();
            canvas.scale(-1f, 1f, getBounds().exactCenterX(), getBounds().exactCenterY());
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
