package com.velvolio.statusplayback.content;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.velvolio.LocaleStrings;
import com.velvolio.R;
import com.velvolio.protocol.FMessage;
import com.velvolio.statusplayback.StatusMediaManager;
import com.velvolio.statusplayback.StatusPlaybackFragment;
import com.velvolio.statusplayback.StatusPlaybackProgressView;
import com.velvolio.util.Log;

import java.text.DateFormat;

/**
 * One status on the status screen: its view (the player's media, the caption over its shade, the
 * details box), its player, and the timer that fills the progress bar and ends the status.
 * Playback runs while nothing holds it: a finger on the status, the host's pause, open details.
 */
public abstract class StatusContent {

    public final View view;
    public final FMessage message;
    public final StatusPlayer player;
    public final CaptionView captionView;
    /** A tap on a long caption shows all of it. */
    public final View.OnClickListener captionHandler;
    public final View captionShade;
    public final ProgressTimer progressTimer;
    public boolean started;
    final StatusPlaybackFragment.PlaybackCallback callback;
    private final LocaleStrings strings;
    private final StatusPlaybackProgressView progressView;
    private final TextView captionText;
    private final TextView detailsView;
    private final int captionPadding;
    private boolean held;
    private boolean detailsShown;
    private int run;

    StatusContent(View view, StatusPlaybackProgressView progressView, FMessage message, StatusPlaybackFragment.PlaybackCallback callback,
            LocaleStrings strings, StatusMediaManager media) {
        this.view = view;
        this.progressView = progressView;
        this.message = message;
        this.callback = callback;
        this.strings = strings;
        captionText = view.findViewById(R.id.status_caption);
        captionPadding = captionText.getPaddingBottom();
        captionView = new CaptionView(captionText);
        captionHandler = tapped -> captionText.setMaxLines(Integer.MAX_VALUE);
        captionShade = view.findViewById(R.id.status_caption_shade);
        detailsView = view.findViewById(R.id.status_details);
        player = StatusPlayer.create(this, media);
        progressTimer = new ProgressTimer(player, callback::onPlaybackFinished);
    }

    public final View findViewById(int id) {
        return view.findViewById(id);
    }

    /** The details box closes when tapped. */
    public final void setupViews() {
        detailsView.setOnClickListener(tapped -> {
            detailsView.setVisibility(View.GONE);
            detailsShown = false;
            updateTimer();
        });
    }

    /** Plays the status from its start once the player is ready; the status then counts as seen. */
    public final void play(int reason) {
        Log.i("statuscontent/play " + message.key + " " + reason);
        stop();
        held = false;
        int current = run;
        player.prepare(() -> {
            if (current == run) {
                started = true;
                progressTimer.start(player.getDuration());
                progressView.setProgressProvider(progressTimer);
                callback.markSeen();
                updateTimer();
            }
        });
    }

    public final void stop() {
        run++;
        started = false;
        progressTimer.stop();
        player.stopMedia();
    }

    public final void pause() {
        held = true;
        updateTimer();
    }

    public final void resume() {
        held = false;
        updateTimer();
    }

    public final void release() {
        stop();
        player.release();
    }

    /** Open details hold playback. */
    public final boolean isBlocking() {
        return detailsShown;
    }

    public final void showDetails() {
        String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, strings.locale).format(message.timestamp);
        detailsView.setText(strings.getString(detailsText(), new Object[]{time}));
        detailsView.setVisibility(View.VISIBLE);
        detailsShown = true;
        updateTimer();
    }

    /** The caption keeps clear of the system bars. */
    public final void setInsets(Rect insets) {
        captionText.setPadding(captionPadding + insets.left, captionText.getPaddingTop(), captionPadding + insets.right, captionPadding + insets.bottom);
    }

    final void updateTimer() {
        if (started) {
            if (held || player.paused || detailsShown) {
                progressTimer.pause();
            } else {
                progressTimer.resume();
            }
        }
    }

    /** The details text, with the status's time as its argument. */
    abstract int detailsText();
}
