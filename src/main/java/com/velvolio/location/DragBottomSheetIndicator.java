package com.velvolio.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The handle of the users sheet: a chevron pointing up while the sheet is collapsed and down
 * once it is expanded, bending with the sheet's slide, drawn lighter while the sheet moves.
 */
public class DragBottomSheetIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offset;
    private boolean updating;

    public DragBottomSheetIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The sheet's slide: 0 collapsed, 1 expanded. */
    public void setOffset(float offset) {
        this.offset = Float.isNaN(offset) ? 0 : Math.max(0, Math.min(1, offset));
        invalidate();
    }

    public void setExpanded(boolean expanded) {
        setOffset(expanded ? 1 : 0);
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float mid = getHeight() / 2f;
        float tip = mid + getHeight() * 0.25f * (2 * offset - 1);
        paint.setColor(updating ? 0xFFBDBDBD : 0xFF757575);
        canvas.drawLine(w * 0.2f, mid, w * 0.5f, tip, paint);
        canvas.drawLine(w * 0.5f, tip, w * 0.8f, mid, paint);
    }
}
