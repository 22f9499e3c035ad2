/*
 * Draws a segmented progress bar for the shown contact's statuses. Callers set the segment count,
 * the shown position and the pending segments, and each setter invalidates the view. While a
 * ProgressProvider is set, each draw schedules the next frame, so the fill of the shown segment
 * follows the provider live.
 */
package com.velvolio.statusplayback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velvolio.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The bar above a contact's statuses: one segment each, those before the shown one full, the shown
 * one filled as far as its provider says, pending ones (media not yet sent) in their own colour.
 */
public final class StatusPlaybackProgressView extends View {

    /** How far the shown status has played, 0 to 1. */
    public interface ProgressProvider {
        float getProgress();
    }

    int count;
    int position;
    final Set<Integer> pending = new HashSet<>();
    private ProgressProvider provider;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StatusPlaybackProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void clearPending() {
        pending.clear();
        invalidate();
    }

    public void markPending(int index) {
        pending.add(index);
        invalidate();
    }

    public void setProgressProvider(ProgressProvider provider) {
        this.provider = provider;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no segments nothing is drawn and no further frames are scheduled.
        if (count == 0) {
            return;
        }
        // Segments are separated by 2 dp. Example: a width of 300 px with no padding, density 2
        // and count 3 gives a 4 px gap and segments of (300 - 8) / 3 ≈ 97.3 px.
        float gap = getResources().getDisplayMetrics().density * 2;
        float left = getPaddingLeft();
        float width = (getWidth() - left - getPaddingRight() - gap * (count - 1)) / count;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < count; i++) {
            float x = left + i * (width + gap);
            // In right-to-left layouts the segments are mirrored about the view's width, so
            // segment 0 sits at the right.
            if (rtl) {
                x = getWidth() - x - width;
            }
            paint.setColor(getContext().getColor(pending.contains(i) ? R.color.status_segment_pending : R.color.status_segment_ahead));
            canvas.drawRect(x, top, x + width, bottom, paint);
            // Each segment's background is drawn first and its fill over it: full before the
            // position, the provider's progress at the position, and nothing after it. In
            // right-to-left layouts the fill grows from the segment's right edge.
            float filled = i < position ? 1f : i == position && provider != null ? provider.getProgress() : 0f;
            if (filled > 0f) {
                paint.setColor(getContext().getColor(R.color.status_segment));
                canvas.drawRect(rtl ? x + width * (1 - filled) : x, top, rtl ? x + width : x + width * filled, bottom, paint);
            }
        }
        if (provider != null) {
            postInvalidateOnAnimation();
        }
    }
}
