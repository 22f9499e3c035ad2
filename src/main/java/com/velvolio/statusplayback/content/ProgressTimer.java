/*
 * Counts played time and posts the end callback on the main looper. elapsed holds the time from
 * earlier runs, and resumedAt holds the start of the current run, or -1 when the timer is not
 * running. pause and resume move time between these two, and cancel or repost the end callback for
 * the time that is left.
 */
package com.velvolio.statusplayback.content;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velvolio.statusplayback.StatusPlaybackProgressView;

/**
 * Times the shown status: tells the progress bar how far it is and ends the status when its time
 * is up. Pausing it pauses the player's media, resuming it plays on.
 */
public final class ProgressTimer implements StatusPlaybackProgressView.ProgressProvider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StatusPlayer player;
    private final Runnable end;
    private long duration;
    private long elapsed;
    private long resumedAt = -1L;

    ProgressTimer(StatusPlayer player, Runnable ended) {
        this.player = player;
        // Setting elapsed to duration when the time is up makes getProgress report 1, and stops
        // resume from starting again until the next start.
        end = () -> {
            elapsed = duration;
            resumedAt = -1L;
            ended.run();
        };
    }

    void start(long duration) {
        stop();
        this.duration = duration;
        resume();
    }

    void stop() {
        handler.removeCallbacks(end);
        duration = 0L;
        elapsed = 0L;
        resumedAt = -1L;
    }

    public void pause() {
        if (resumedAt >= 0L) {
            elapsed += SystemClock.uptimeMillis() - resumedAt;
            resumedAt = -1L;
            handler.removeCallbacks(end);
            player.pauseMedia();
        }
    }

    public void resume() {
        if (resumedAt < 0L && elapsed < duration) {
            resumedAt = SystemClock.uptimeMillis();
            // Example: a duration of 5000 ms paused after 2000 ms leaves elapsed at 2000; resuming
            // then posts the end 3000 ms later.
            handler.postDelayed(end, duration - elapsed);
            player.resumeMedia();
        }
    }

    @Override
    public float getProgress() {
        // A zero duration, as after stop, reports no progress instead of dividing by zero.
        if (duration <= 0L) {
            return 0f;
        }
        long played = elapsed + (resumedAt < 0L ? 0L : SystemClock.uptimeMillis() - resumedAt);
        return Math.min(1f, (float) played / duration);
    }
}
