/*
 * Picks and drives the media view of one status for StatusContent, which calls prepare when it
 * plays a status and starts its progress timer for getDuration milliseconds once the ready
 * callback runs. Text runs that callback at once, Image after the picture is decoded through
 * StatusMediaManager, and Video once MediaPlayer is prepared. Each failure path shown still runs
 * the callback, so a status with missing or broken media still gets its timer started. The paused
 * flag is the host's pause, which StatusContent reads in updateTimer together with its own holds.
 */
package com.velvolio.statusplayback.content;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.design.widget.AppBarLayout$1;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.velvolio.MediaData;
import com.velvolio.protocol.messages.MediaMessage;
import com.velvolio.protocol.messages.VideoMessage;
import com.velvolio.statusplayback.StatusMediaManager;
import com.velvolio.util.Log;

import java.io.IOException;

/**
 * Shows a status's media and says how long it plays: a text (on its colour; its caption is the
 * text) or a picture five seconds, a video its length, played through Android's MediaPlayer.
 */
public abstract class StatusPlayer {

    static final long DURATION = 5000L;

    final StatusContent content;
    final View view;
    boolean paused;

    StatusPlayer(StatusContent content, View view) {
        this.content = content;
        this.view = view;
    }

    static StatusPlayer create(StatusContent content, StatusMediaManager media) {
        Context context = content.view.getContext();
        // VideoMessage extends MediaMessage, so this test must come before the MediaMessage one or
        // videos would be built as pictures.
        if (content.message instanceof VideoMessage) {
            return new Video(content, new SurfaceView(context));
        }
        if (content.message instanceof MediaMessage) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new Image(content, image, media);
        }
        View text = new View(context);
        text.setBackgroundColor(0xFF37474F);
        return new Text(content, text);
    }

    public final View getView() {
        return view;
    }

    public boolean hidesCaption() {
        return false;
    }

    /** The footer belongs to others' statuses. */
    public boolean showsFooter() {
        // The user's own statuses get no footer.
        return !content.message.key.fromMe;
    }

    public final View getTapTarget() {
        return content.findViewById(AppBarLayout$1.dD);
    }

    public void onConfigurationChanged() {
        view.requestLayout();
    }

    public void onPause() {
        pauseMedia();
    }

    /** The host's pause, kept by statuses made later too. */
    public final void setPaused(boolean paused) {
        this.paused = paused;
        // Reapplies all holds at once: the timer stays paused while this flag, a finger hold or
        // open details is set.
        content.updateTimer();
    }

    abstract void prepare(Runnable ready);

    /**
     * Text and pictures play this long, in ms; Video overrides it with the clip's length.
     */
    long getDuration() {
        return DURATION;
    }

    void pauseMedia() {
    }

    void resumeMedia() {
    }

    void stopMedia() {
    }

    void release() {
    }

    static MediaData mediaData(StatusContent content) {
        MediaData data = ((MediaMessage) content.message).mediaData;
        // Null when the message has no media data, no file, or the file is gone. The cast holds
        // because create builds Image and Video only for MediaMessage contents.
        return data != null && data.file != null && data.file.exists() ? data : null;
    }

    static final class Text extends StatusPlayer {

        Text(StatusContent content, View view) {
            super(content, view);
        }

        @Override
        void prepare(Runnable ready) {
            // Nothing to load, so ready runs within play and the status starts at once.
            ready.run();
        }
    }

    /** A picture: decoded off the main thread; without its file the status shows none. */
    static final class Image extends StatusPlayer {

        private final StatusMediaManager media;

        Image(StatusContent content, ImageView view, StatusMediaManager media) {
            super(content, view);
            this.media = media;
        }

        @Override
        void prepare(Runnable ready) {
            MediaData data = mediaData(content);
            if (data == null) {
                ready.run();
                return;
            }
            // A failed decode hands back null, which clears the view; ready still runs so the
            // status plays with no picture.
            media.loadImage(data.file, bitmap -> {
                ((ImageView) view).setImageBitmap(bitmap);
                ready.run();
            });
        }
    }

    /** A video: its length once MediaPlayer has it ready; one it cannot play shows nothing for the usual time. */
    static final class Video extends StatusPlayer implements SurfaceHolder.Callback {

        private MediaPlayer mediaPlayer;
        private boolean prepared;
        private long duration = DURATION;

        Video(StatusContent content, SurfaceView view) {
            super(content, view);
            view.getHolder().addCallback(this);
        }

        @Override
        void prepare(Runnable ready) {
            // Drops any player from an earlier play, so each prepare starts from a fresh
            // MediaPlayer with prepared false.
            release();
            MediaData data = mediaData(content);
            if (data == null) {
                ready.run();
                return;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(player -> {
                prepared = true;
                // A length of zero or less, as when MediaPlayer cannot tell it, falls back to five
                // seconds: 12000 stays 12000 ms, -1 becomes 5000.
                duration = player.getDuration() > 0 ? player.getDuration() : DURATION;
                ready.run();
            });
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                Log.w("statusplayer/video/error " + what + " " + content.message.key);
                // ready must run once per prepare; after a successful prepare it already has.
                // Returning true marks the error handled, so MediaPlayer calls no completion
                // listener.
                if (!prepared) {
                    ready.run();
                }
                return true;
            });
            try {
                mediaPlayer.setDataSource(data.file.getPath());
                SurfaceHolder holder = ((SurfaceView) view).getHolder();
                // Without a valid surface yet, surfaceCreated attaches the display later.
                if (holder.getSurface() != null && holder.getSurface().isValid()) {
                    mediaPlayer.setDisplay(holder);
                }
                mediaPlayer.prepareAsync();
            } catch (IOException | RuntimeException e) {
                Log.w("statusplayer/video/unplayable " + content.message.key, e);
                // An unreadable or unsupported file still lets the status run its timer, with
                // nothing shown.
                ready.run();
            }
        }

        @Override
        long getDuration() {
            return duration;
        }

        @Override
        void pauseMedia() {
            // prepared is false before preparing completes and after release, when mediaPlayer is
            // null, so these guards keep calls off a player that cannot take them.
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        void resumeMedia() {
            if (prepared) {
                mediaPlayer.start();
            }
        }

        @Override
        void stopMedia() {
            if (prepared) {
                pauseMedia();
                // Rewinds so the next start plays from the beginning.
                mediaPlayer.seekTo(0);
            }
        }

        @Override
        void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                prepared = false;
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                // The surface is gone; detaching keeps the player from drawing to it until
                // surfaceCreated sets a new one.
                mediaPlayer.setDisplay(null);
            }
        }
    }
}
