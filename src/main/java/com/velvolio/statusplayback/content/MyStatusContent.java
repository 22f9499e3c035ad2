/*
 * One of the user's own statuses on the status screen. It differs from StatusContent only in its
 * details text: the details box shows R.string.status_details_sent with the status's timestamp, in
 * the locale of the given strings. Its constructor takes the same arguments as
 * ContactStatusContent, plus an executor and a media factory.
 */
package com.velvolio.statusplayback.content;

import android.view.View;

import com.velvolio.ChatSettings;
import com.velvolio.GroupCache;
import com.velvolio.LocaleStrings;
import com.velvolio.LocationTracker;
import com.velvolio.MainThread;
import com.velvolio.MediaCache;
import com.velvolio.MediaFileStore;
import com.velvolio.MediaLoader;
import com.velvolio.MediaPlaybackManager;
import com.velvolio.MediaPrefs;
import com.velvolio.PrivacySettings;
import com.velvolio.R;
import com.velvolio.ThumbnailLoader;
import com.velvolio.UserAccount;
import com.velvolio.WebConfig;
import com.velvolio.data.MessageObservable;
import com.velvolio.data.StatusCache;
import com.velvolio.data.StatusStore;
import com.velvolio.emoji.EmojiLoader;
import com.velvolio.media.MediaFactory;
import com.velvolio.protocol.FMessage;
import com.velvolio.statusplayback.StatusMediaManager;
import com.velvolio.statusplayback.StatusPlaybackFragment;
import com.velvolio.statusplayback.StatusPlaybackProgressView;
import com.velvolio.system.Clock;
import com.velvolio.util.BackgroundExecutor;
import com.velvolio.util.ThreadPool;

/**
 * One of the user's own statuses; its details tell when it was sent.
 */
public final class MyStatusContent extends StatusContent {

    public MyStatusContent(MediaLoader mediaLoader, MediaFileStore mediaStore, MainThread notifier, UserAccount userSession,
            MediaCache mediaCache, BackgroundExecutor ioExecutor, ChatSettings chatSettings, EmojiLoader emojiLoader,
            ThumbnailLoader thumbnailLoader, StatusStore statusStore, MediaPlaybackManager mediaPlaybackManager, LocationTracker locationTracker,
            Clock timeProvider, LocaleStrings strings, MainThread mainThread, MediaFactory mediaFactory,
            MessageObservable messageObservable, PrivacySettings privacySettings, ThreadPool threadPool, GroupCache groupCache,
            StatusCache statusCache, StatusMediaManager mediaManager, MediaPrefs mediaPrefs, WebConfig webConfig, View view,
            StatusPlaybackProgressView progressView, FMessage message, StatusPlaybackFragment.PlaybackCallback callback) {
        // The base class receives the view, progress bar, message, callback, strings and media
        // manager. From them it looks up the caption and details views in the given view and
        // creates the player and the ProgressTimer.
        super(view, progressView, message, callback, strings, mediaManager);
    }

    @Override
    int detailsText() {
        return R.string.status_details_sent;
    }
}
