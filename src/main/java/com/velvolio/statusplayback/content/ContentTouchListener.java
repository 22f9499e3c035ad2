package com.velvolio.statusplayback.content;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A finger on the status holds it until it lifts, wherever that is, or the touch is cancelled;
 * notes where and when it went down for ContentClickListener.
 */
public final class ContentTouchListener implements View.OnTouchListener {

    private final StatusContent content;
    private final PointF point;
    private final AtomicLong time;

    public ContentTouchListener(StatusContent content, PointF point, AtomicLong time) {
        this.content = content;
        this.point = point;
        this.time = time;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            point.set(event.getX(), event.getY());
            time.set(SystemClock.uptimeMillis());
            content.pause();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            content.resume();
        }
        return false;
    }
}
