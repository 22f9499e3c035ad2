package com.velvolio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A contact's picture on the live location map: a glow ring in the sharing state's colour around
 * it (none for 0), a grey veil over a placeholder picture, and the edges of a stack behind it
 * when it stands for several users.
 */
public class ContactLiveLocationThumbnail extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int glowColor;
    private boolean greyOverlay;
    private int stackSize = 1;

    public ContactLiveLocationThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGlowColor(int color) {
        glowColor = color;
        invalidate();
    }

    public void setGreyOverlay(boolean grey) {
        greyOverlay = grey;
        invalidate();
    }

    public void setStackSize(int size) {
        stackSize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        for (int i = Math.min(stackSize, 3) - 1; i > 0; i--) {
            paint.setColor(0xFFFFFFFF - 0x202020 * i);
            canvas.drawCircle(cx + i * 3, cy - i * 3, radius - getPaddingLeft(), paint);
        }
        if (glowColor != 0) {
            paint.setColor(glowColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        super.onDraw(canvas);
        if (greyOverlay) {
            paint.setColor(0x66808080);
            canvas.drawCircle(cx, cy, radius - getPaddingLeft(), paint);
        }
    }
}
