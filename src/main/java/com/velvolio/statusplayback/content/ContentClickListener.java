package com.velvolio.statusplayback.content;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The finger left the status: after a hold it plays on; a tap on the first third (the last in a
 * right-to-left layout) goes back, elsewhere forward, unless playback is blocked.
 */
public final class ContentClickListener implements View.OnClickListener {

    static final long HOLD = 500L;

    private final StatusContent content;
    private final AtomicLong time;
    private final PointF point;
    private final View touchView;

    public ContentClickListener(StatusContent content, AtomicLong time, PointF point, View touchView) {
        this.content = content;
        this.time = time;
        this.point = point;
        this.touchView = touchView;
    }

    @Override
    public void onClick(View view) {
        content.resume();
        if (SystemClock.uptimeMillis() - time.get() >= HOLD || content.callback.shouldBlock()) {
            return;
        }
        float third = touchView.getWidth() / 3f;
        boolean back = touchView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? point.x > 2 * third : point.x < third;
        content.callback.advance(!back, 1);
    }
}
