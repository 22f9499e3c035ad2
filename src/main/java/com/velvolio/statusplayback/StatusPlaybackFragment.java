/*
 * Plays back a list of status messages for one jid, or the user's own statuses when the jid
 * argument is empty, inside a host activity that must implement PlaybackHost. onActivityCreated
 * binds views and starts MessageLoadTask on the io executor. Its result reaches onMessagesLoaded,
 * which fills messages and puts the starting content on screen, and setPosition then plays entries
 * one at a time. Contents live in a three-entry LruCache keyed by message key, which holds the
 * shown entry and its neighbours and releases any that fall out. Contact and message observers
 * keep the header, pending marks and list in step, and PlaybackCallback lets each content drive
 * navigation.
 */
package com.velvolio.statusplayback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout$1;
import android.support.design.widget.b_2$5;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ims.velvolio.ims;
import com.velvolio.AutoMirroredDrawable;
import com.velvolio.ChatSettings;
import com.velvolio.ContactNameViewHolder;
import com.velvolio.ContactObservable;
import com.velvolio.GroupCache;
import com.velvolio.LocaleInflater;
import com.velvolio.LocaleStrings;
import com.velvolio.MediaCache;
import com.velvolio.MediaFileStore;
import com.velvolio.MediaLoader;
import com.velvolio.MediaPlaybackManager;
import com.velvolio.MediaPrefs;
import com.velvolio.MainThread;
import com.velvolio.ParcelableMessageKey;
import com.velvolio.PrivacySettings;
import com.velvolio.ReceiptSender;
import com.velvolio.StatusConfirmMuteDialogFragment;
import com.velvolio.StatusConfirmUnmuteDialogFragment;
import com.velvolio.ThumbnailLoader;
import com.velvolio.UserAccount;
import com.velvolio.WebConfig;
import com.velvolio.fieldstats.FieldStats;
import com.velvolio.common.TimeFormatter;
import com.velvolio.system.Clock;
import com.velvolio.contact.ContactNames;
import com.velvolio.contact.photos.ContactPhotos;
import com.velvolio.data.Contact;
import com.velvolio.data.ContactStore;
import com.velvolio.data.HandlerProvider;
import com.velvolio.data.MessageObservable;
import com.velvolio.data.MessageObserver;
import com.velvolio.data.MessageStore;
import com.velvolio.data.StatusCache;
import com.velvolio.data.StatusStore;
import com.velvolio.data.StatusMessageStore;
import com.velvolio.data.StatusInfo;
import com.velvolio.emoji.EmojiLoader;
import com.velvolio.LocationTracker;
import com.velvolio.data.ChatStore;
import com.velvolio.statusplayback.content.ContactStatusContent;
import com.velvolio.statusplayback.content.ContentClickListener;
import com.velvolio.statusplayback.content.ContentTouchListener;
import com.velvolio.statusplayback.content.MyStatusContent;
import com.velvolio.statusplayback.content.StatusContent;
import com.velvolio.MediaData;
import com.velvolio.media.MediaFactory;
import com.velvolio.media.download.MediaDownloadManager;
import com.velvolio.protocol.StatusOrder;
import com.velvolio.protocol.FMessageUtils;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.messages.MediaMessage;
import com.velvolio.protocol.messages.TextMessage;
import com.velvolio.protocol.messages.VideoMessage;
import com.velvolio.util.BackgroundExecutor;
import com.velvolio.util.BackgroundExecutors;
import com.velvolio.util.Checks;
import com.velvolio.util.Log;
import com.velvolio.util.ClickListener;
import com.velvolio.util.ThreadPool;

import lib.ui.view.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class StatusPlaybackFragment extends Fragment {
    /**
     * Empty or null selects the user's own statuses: the header, menu, pending marks and message
     * observer all branch on TextUtils.isEmpty of this value.
     */
    public String contactJid;
    private ContactPhotos.Loader avatarLoader;
    private TextView timestampView;
    public View controlsView;
    private View footerView;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private StatusPlaybackFragment.MessageLoadTask loadTask;
    private View loadingView;
    /**
     * Fragment-wide pause flag. setPaused copies it into every cached player, and createContent
     * copies it into each new content, so contents built later start in the same state.
     */
    private boolean paused;
    /**
     * Set when the popup menu opens. isPlaybackBlocked reads it, so playback counts as blocked
     * while it is true.
     */
    public boolean menuShowing;
    public AudioVolumeView volumeView;
    /**
     * Index shown first. It is 0 unless onMessagesLoaded moves it to the first unseen status, and
     * reposition falls back to it while position is still -1.
     */
    private int initialPosition;
    /**
     * Null until the load finishes. The deletion observer removes entries from it in place, so
     * indexes held elsewhere can shift.
     */
    public List<FMessage> messages;
    public StatusPlaybackProgressView progressView;
    private ViewGroup contentContainer;
    /**
     * -1 means nothing has played yet. setPosition assigns a new value only when it differs from
     * this one.
     */
    public int position = -1;
    /**
     * Latest window insets. setInsets stores them, applyInsets pushes them into every cached
     * content and into the controls and progress bar, and createContent also hands them to each
     * new content.
     */
    private final Rect insets = new Rect();
    /**
     * Holds at most three contents, enough for the shown status and the one on each side that
     * setPosition prepares. entryRemoved runs on eviction, on explicit removal and when put
     * replaces a key, so each dropped content is released; onDestroy empties the cache with
     * trimToSize(-1).
     */
    public final LruCache<FMessage.Key, StatusContent> contentCache = new LruCache(3) {
        @Override
        protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
            ((StatusContent) oldValue).release();
        }
    };
    private final TimeFormatter timeFormatter = TimeFormatter.getInstance();
    private final MediaLoader mediaLoader = MediaLoader.getInstance();
    private final MediaFileStore mediaStore = MediaFileStore.getInstance();
    public final MainThread notifier = MainThread.getInstance();
    private final UserAccount userSession = UserAccount.getInstance();
    private final MediaCache mediaCache = MediaCache.getInstance();
    private final BackgroundExecutor ioExecutor = BackgroundExecutors.defaultExecutor;
    private final ChatSettings chatSettings = ChatSettings.getInstance();
    private final EmojiLoader emojiLoader = EmojiLoader.getInstance();
    private final ThumbnailLoader thumbnailLoader = ThumbnailLoader.getInstance();
    public final StatusStore statusStore = StatusStore.getInstance();
    public final ReceiptSender receiptSender = ReceiptSender.getInstance();
    private final MediaPlaybackManager mediaPlaybackManager = MediaPlaybackManager.getInstance();
    private final ContactPhotos contactPhotos = ContactPhotos.getInstance();
    private final LocationTracker locationTracker = LocationTracker.getInstance();
    final ContactStore contactRepo = ContactStore.getInstance();
    private final Clock timeProvider = Clock.getInstance();
    private final ContactNames contactNames = ContactNames.getInstance();
    public final ChatStore chatRepo = ChatStore.getInstance();
    public final LocaleStrings strings = LocaleStrings.getInstance();
    private final MainThread mainThread = MainThread.getInstance();
    private final MediaFactory mediaFactory = MediaFactory.getInstance();
    private final ContactObservable contactObservable = ContactObservable.INSTANCE;
    public final PrivacySettings privacySettings = PrivacySettings.getInstance();
    private final ThreadPool threadPool = ThreadPool.getInstance();
    public final StatusMessageStore statusMessageStore = StatusMessageStore.getInstance();
    public final FieldStats analytics = FieldStats.getInstance();
    private final GroupCache groupCache = GroupCache.getInstance();
    private final StatusCache statusCache = StatusCache.getInstance();
    private final StatusMediaManager mediaManager;
    private final MediaPrefs mediaPrefs;
    private final WebConfig webConfig;
    /**
     * MarkSeenRunnable instances from PlaybackCallback.markSeen are posted to this handler.
     */
    public final Handler mainHandler;
    private final ContactObservable.Observer contactObserver;
    private final MessageObservable messageObservable;
    private final MessageObserver messageObserver;
    final Runnable hideRunnable;

    public StatusPlaybackFragment() {
        // Lazily create the shared media manager.
        StatusMediaManager manager;
        // The shared StatusMediaManager is built under the StatusMediaManager class lock, so
        // concurrent constructors create at most one instance and every fragment reuses it.
        synchronized (StatusMediaManager.class) {
            if (StatusMediaManager.instance == null) {
                synchronized (StatusMediaManager.class) {
                    if (StatusMediaManager.instance == null) {
                        StatusMediaManager.instance = new StatusMediaManager(BackgroundExecutors.defaultExecutor,
                                MainThread.getInstance(), MediaDownloadManager.getInstance());
                    }
                }
            }
            manager = StatusMediaManager.instance;
        }
        mediaManager = manager;
        mediaPrefs = MediaPrefs.getInstance();
        webConfig = WebConfig.INSTANCE;
        mainHandler = HandlerProvider.INSTANCE.getHandler();
        // Any contact-wide change refreshes the header. Single-contact and photo changes refresh
        // it only for the played jid, so with an empty contactJid they never match a non-empty
        // jid.
        contactObserver = new ContactObservable.Observer() {
            @Override
            public final void onContactsChanged() {
                StatusPlaybackFragment.updateContactHeader(StatusPlaybackFragment.this);
            }

            @Override
            protected final void onContactChanged(String jid) {
                if (jid.equals(StatusPlaybackFragment.this.contactJid)) {
                    StatusPlaybackFragment.updateContactHeader(StatusPlaybackFragment.this);
                }
            }

            @Override
            public final void onContactPhotoChanged(String jid) {
                if (jid.equals(StatusPlaybackFragment.this.contactJid)) {
                    StatusPlaybackFragment.updateContactHeader(StatusPlaybackFragment.this);
                }
            }
        };
        messageObservable = MessageObservable.INSTANCE;
        messageObserver = new MessageObserver() {
            @Override
            public final void onMessageChanged(FMessage message, int change) {
                // Acts only on the user's own status list after it has loaded, and only for the
                // user's own messages on the broadcast jid.
                if (StatusPlaybackFragment.this.messages != null && TextUtils.isEmpty(StatusPlaybackFragment.this.contactJid)
                        && message != null && "status@broadcast".equals(message.key.remoteJid) && message.key.fromMe) {
                    // Pending marks are rebuilt from scratch over the whole list, with the same
                    // test as updateProgressStates but without resetting the count, because a
                    // change can move any entry between pending and transferred.
                    StatusPlaybackFragment.this.progressView.clearPending();
                    int index = 0;
                    for (FMessage item : StatusPlaybackFragment.this.messages) {
                        MediaData data;
                        if (item instanceof MediaMessage) {
                            data = ((MediaMessage) item).mediaData;
                        } else {
                            data = null;
                        }
                        // As on loading, streamable videos are never marked pending.
                        if (data != null && !data.transferred && !data.failed && (!(item instanceof VideoMessage)
                                || !FMessageUtils.isStreamable((VideoMessage) item))) {
                            StatusPlaybackFragment.this.progressView.markPending(index);
                        }
                        // The timestamp is refreshed only for the message on screen, matched by
                        // both index and key.
                        if (index == StatusPlaybackFragment.this.position && item.key.equals(message.key)) {
                            StatusPlaybackFragment.updateTimestamp(StatusPlaybackFragment.this, message);
                        }
                        index++;
                    }
                }
            }

            @Override
            public final void onMessagesDeleted(Collection<FMessage> deletedMessages, Map<String, Integer> counts) {
                // Deletions that arrive before the load finishes are ignored, since there is no
                // list to change yet.
                if (StatusPlaybackFragment.this.messages == null) {
                    return;
                }
                // When a removed message sat before the current one, newPosition is decremented so
                // the same status stays shown. Each check compares the index after earlier removals
                // with the shown status's index after them. Example: at position 3, deleting the
                // items at 0, 1 and 4 gives 2, then 1, then stays 1 (item 4 is now at 2).
                int newPosition = StatusPlaybackFragment.this.position;
                boolean removed = false;
                for (FMessage message : deletedMessages) {
                    if (message.key.fromMe && "status@broadcast".equals(message.key.remoteJid)) {
                        // findMessage looks the key up in the current list, so deletions of
                        // statuses that are not being played are skipped.
                        FMessage existing = StatusPlaybackFragment.findMessage(StatusPlaybackFragment.this,
                                message.key);
                        if (existing != null) {
                            // Any match at all triggers a single post with the final position.
                            removed = true;
                            int indexOf = StatusPlaybackFragment.this.messages.indexOf(existing);
                            if (indexOf >= 0) {
                                StatusPlaybackFragment.this.messages.remove(indexOf);
                                if (indexOf < newPosition) {
                                    newPosition--;
                                }
                            }
                        }
                    }
                }
                if (removed) {
                    // The list is edited here at once. The runnable posted to the notifier's
                    // handler receives the deleted set and the adjusted position.
                    MessagesRemovedRunnable runnable = new MessagesRemovedRunnable(StatusPlaybackFragment.this, deletedMessages, newPosition);
                    StatusPlaybackFragment.this.notifier.handler.post(runnable);
                }
            }
        };
        // Fades the volume overlay out over 125 ms. The view becomes GONE immediately while the
        // animation plays over it.
        hideRunnable = new Runnable() {
            @Override
            public final void run() {
                Animation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(125L);
                StatusPlaybackFragment.this.volumeView.startAnimation(animation);
                StatusPlaybackFragment.this.volumeView.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Forwards to the shown content only. It does nothing before a position is set or when the
     * current entry is missing from the cache.
     */
    public final void pause() {
        StatusContent content = getCurrentContent();
        if (content != null) {
            content.pause();
        }
    }

    public final void resume() {
        StatusContent content = getCurrentContent();
        if (content != null) {
            content.resume();
        }
    }

    /**
     * Blocked when the shown content says so, when the popup menu is open, or while either the
     * mute or unmute confirmation dialog is attached. && binds tighter than ||, so the content
     * check does not guard the other tests. Needs an attached fragment manager.
     */
    public final boolean isPlaybackBlocked() {
        StatusContent content = getCurrentContent();
        return content != null && content.isBlocking() || menuShowing || getFragmentManager().findFragmentByTag(StatusConfirmUnmuteDialogFragment.class.getName()) != null
                || getFragmentManager().findFragmentByTag(StatusConfirmMuteDialogFragment.class.getName()) != null;
    }

    /**
     * Returns null for position -1, for a missing list, for an index past the end, and when the
     * entry has been evicted from the cache. It never creates content.
     */
    final StatusContent getCurrentContent() {
        if (position >= 0 && messages != null && position < messages.size()) {
            return contentCache.get(messages.get(position).key);
        }
        return null;
    }

    /**
     * Shows the avatar and name of the played jid, or of the signed-in user's own contact when
     * contactJid is empty; checkNotNull throws if the session has no user. Own statuses get the
     * my-status label and return before the name and verified flag are set.
     */
    public static void updateContactHeader(StatusPlaybackFragment fragment) {
        Contact contact = ContactStore.getInstance().getContact(TextUtils.isEmpty(fragment.contactJid)
                ? Checks.checkNotNull(fragment.userSession.getMe()).jid : fragment.contactJid);
        fragment.avatarLoader.display(contact, (ImageView) fragment.findViewById(AppBarLayout$1.qU), true);
        ContactNameViewHolder nameHolder = new ContactNameViewHolder(fragment.getView(), AppBarLayout$1.nY);
        if (TextUtils.isEmpty(fragment.contactJid)) {
            nameHolder.setMyStatus();
            return;
        }
        nameHolder.setName(fragment.contactNames.getDisplayName(contact), null);
        // Only the one fixed jid compared here is shown as verified.
        nameHolder.setVerified("0@s.whatsapp.net".equals(fragment.contactJid));
    }

    /**
     * Pushes the stored insets outward. Every cached content gets them, the activity window
     * applies them to its root view, and the controls and progress bar take the left and right
     * insets as horizontal padding. The null checks skip the two views until onActivityCreated
     * binds them and calls this again.
     */
    private void applyInsets() {
        for (StatusContent content : contentCache.snapshot().values()) {
            content.setInsets(insets);
        }
        Activity activity = getActivity();
        if (activity != null) {
            UiUtils.applyWindowInsets(activity.getWindow(), findViewById(AppBarLayout$1.sV));
        }
        if (controlsView != null) {
            controlsView.setPadding(insets.left, controlsView.getPaddingTop(), insets.right, controlsView.getPaddingBottom());
        }
        if (progressView != null) {
            // Screen corner radius in millimetres for devices with rounded displays.
            float cornerRadius;
            // Only the listed manufacturer and model-prefix combinations get a nonzero corner
            // radius; every other device falls through to 0.
            if (Build.MANUFACTURER.equals("samsung")) {
                if (Build.MODEL.startsWith("SM-G960") || Build.MODEL.startsWith("SM-G955")) {
                    cornerRadius = 5.3F;
                } else if (Build.MODEL.startsWith("SM-G950")) {
                    cornerRadius = 5.1F;
                } else if (Build.MODEL.startsWith("SM-G965")) {
                    cornerRadius = 5.7F;
                } else {
                    cornerRadius = 0.0F;
                }
            } else if (Build.MANUFACTURER.equals("Google") && Build.MODEL.equals("Pixel 2 XL")) {
                cornerRadius = 4.3F;
            } else if (Build.MANUFACTURER.equals("LGE") && (Build.MODEL.startsWith("H87")
                    || Build.MODEL.startsWith("G600") || Build.MODEL.startsWith("LS993")
                    || Build.MODEL.startsWith("AS993") || Build.MODEL.startsWith("VS998"))) {
                cornerRadius = 5.33F;
            } else {
                cornerRadius = 0.0F;
            }
            // With COMPLEX_UNIT_MM, px = mm * xdpi / 25.4. For example, 5.3 mm
            // at 420 dpi gives about 87.6 px. Any model not listed gets a radius of 0, which makes
            // the offset below 0.
            float radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, cornerRadius, getActivity().getResources().getDisplayMetrics());
            // The same dimension is reused below as the base horizontal padding.
            float margin = getActivity().getResources().getDimensionPixelSize(android.arch.lifecycle.f.a_2.cX);
            // Extra horizontal inset so the progress bar stays clear of the rounded corner.
            float cornerOffset = margin < radiusPx ? radiusPx - (float) Math.sqrt(2.0F * margin * radiusPx - margin * margin)
                    : 0.0F;
            // Taking margin as the depth from the screen edge, radius − √(2·margin·radius −
            // margin²) is how far the corner arc sits inward at that depth. Example: a radius of
            // 87.6 px and a margin of 16 px give √2547.2 ≈ 50.5, an offset of about 37.1, ceiled
            // to 38, so the padding is 54 px.
            int padding = getActivity().getResources().getDimensionPixelSize(android.arch.lifecycle.f.a_2.cX) + (int) Math.ceil(cornerOffset);
            // The corner padding is added on top of the left and right insets, and the existing
            // top and bottom padding is kept.
            progressView.setPadding(insets.left + padding, progressView.getPaddingTop(), padding + insets.right, progressView.getPaddingBottom());
        }
    }

    /**
     * Sizes the progress bar to one segment per message and marks as pending each media entry that
     * is neither transferred nor failed, except streamable videos. Marks are set only for own
     * statuses. Example: text, pending image, untransferred streamable video, transferred image
     * marks only index 1. Requires messages to be non-null.
     */
    public static void updateProgressStates(StatusPlaybackFragment fragment) {
        fragment.progressView.setCount(fragment.messages.size());
        fragment.progressView.clearPending();
        if (TextUtils.isEmpty(fragment.contactJid)) {
            int index = 0;
            for (FMessage message : fragment.messages) {
                MediaData data;
                if (message instanceof MediaMessage) {
                    data = ((MediaMessage) message).mediaData;
                } else {
                    data = null;
                }
                if (data != null && !data.transferred && !data.failed && (!(message instanceof VideoMessage)
                        || !FMessageUtils.isStreamable((VideoMessage) message))) {
                    fragment.progressView.markPending(index);
                }
                index++;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up later in onActivityCreated.
        return LocaleInflater.inflate(strings, inflater, android.arch.lifecycle.o.eQ, container, false);
    }

    /**
     * Linear search by key equality. It returns the list's own element, or null when the list is
     * absent or nothing matches.
     */
    static FMessage findMessage(StatusPlaybackFragment fragment, FMessage.Key key) {
        if (fragment.messages != null) {
            for (FMessage message : fragment.messages) {
                if (message.key.equals(key)) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Opens a single message by key: MessageLoadTask then loads only that message, and
     * show_details asks setPosition to open its details once.
     */
    public static StatusPlaybackFragment newInstance(String jid, ParcelableMessageKey messageKey, boolean showDetails) {
        StatusPlaybackFragment fragment = new StatusPlaybackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("jid", jid);
        bundle.putParcelable("message_key", messageKey);
        bundle.putBoolean("show_details", showDetails);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Loads every status of the jid. With unseenOnly the loader counts unseen entries so playback
     * starts at the first of them, though the list still holds the seen ones.
     */
    public static StatusPlaybackFragment newUnseenInstance(String jid, boolean unseenOnly) {
        StatusPlaybackFragment fragment = new StatusPlaybackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("jid", jid);
        bundle.putBoolean("unseen_only", unseenOnly);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Copies the values into the fragment's own Rect, so the caller's object is not retained.
     */
    public final void setInsets(Rect rect) {
        insets.set(rect);
        applyInsets();
    }

    /**
     * Runs on the main thread from MessageLoadTask.onPostExecute. It stores the list, rebuilds the
     * progress bar and puts the starting content's view on screen without playing it; position
     * stays -1 until setPosition or reposition runs. The loading view is hidden and the host is
     * told the count even when the list is empty.
     */
    static void onMessagesLoaded(StatusPlaybackFragment fragment, List loaded, int unseenCount) {
        Log.i("statusplaybackfragment/loaded " + loaded.size() + " messages for " + fragment.contactJid);
        fragment.messages = loaded;
        updateProgressStates(fragment);
        if (!loaded.isEmpty()) {
            // The unseen statuses are the last ones, so the start index is the first of them when
            // some but not all are unseen. If every message is unseen, or none, or unseen counting
            // was off (count 0), the start stays at its previous value, 0 by default. Example: 5
            // messages with 2 unseen start at index 3.
            if (unseenCount > 0 && unseenCount < loaded.size()) {
                fragment.initialPosition = loaded.size() - unseenCount;
            }
            // Building the content here caches it, so a later setPosition to this index reuses it
            // and the container keeps the same view.
            StatusContent content = fragment.createContent((FMessage) loaded.get(fragment.initialPosition));
            fragment.contentContainer.removeAllViews();
            fragment.contentContainer.addView(content.view);
        }
        fragment.loadingView.setVisibility(View.GONE);
        // A detached fragment has no activity and skips the callback. An attached activity that is
        // not a PlaybackHost makes the cast throw.
        StatusPlaybackFragment.PlaybackHost host = (StatusPlaybackFragment.PlaybackHost) fragment.getActivity();
        if (host != null) {
            host.onLoaded(fragment.contactJid, loaded.size());
        }
    }

    /**
     * Repeats of the current value are ignored, so players only see real transitions.
     */
    public final void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            for (StatusContent content : contentCache.snapshot().values()) {
                content.player.setPaused(paused);
            }
        }
    }

    /**
     * Steps forward within the list. On the last entry it asks the host to move to the next jid
     * and returns the host's answer. Returns false when nothing is loaded or no activity is
     * attached.
     */
    static boolean moveNext(StatusPlaybackFragment fragment, int reason) {
        if (fragment.messages != null) {
            if (fragment.position < fragment.messages.size() - 1) {
                fragment.setPosition(fragment.position + 1, reason);
                return true;
            }
            StatusPlaybackFragment.PlaybackHost host = (StatusPlaybackFragment.PlaybackHost) fragment.getActivity();
            if (host != null) {
                return host.navigate(fragment.contactJid, true, reason);
            }
        }
        return false;
    }

    /**
     * Returns the cached content for the message or builds one: own statuses get the my-status
     * layout and MyStatusContent, others get ContactStatusContent. A new content receives its
     * player view, caption, touch handling, insets and pause state before it is cached.
     */
    private StatusContent createContent(FMessage message) {
        StatusContent content = contentCache.get(message.key);
        if (content == null) {
            Context context = getContext();
            PlaybackCallback callback = new PlaybackCallback(message);
            LayoutInflater inflater = LayoutInflater.from(context);
            int layout = message.key.fromMe ? android.arch.lifecycle.o.eS : android.arch.lifecycle.o.eR;
            String caption = null;
            View view = LocaleInflater.inflate(strings, inflater, layout, null, false);
            if (message.key.fromMe) {
                content = new MyStatusContent(mediaLoader, mediaStore, notifier, userSession, mediaCache, ioExecutor,
                        chatSettings, emojiLoader, thumbnailLoader, statusStore, mediaPlaybackManager, locationTracker,
                        timeProvider, strings, mainThread, mediaFactory, messageObservable, privacySettings, threadPool,
                        groupCache, statusCache, mediaManager, mediaPrefs, webConfig, view, progressView, message, callback);
            } else {
                content = new ContactStatusContent(mediaLoader, mediaStore, notifier, userSession, mediaCache,
                        chatSettings, emojiLoader, thumbnailLoader, statusStore, mediaPlaybackManager, locationTracker,
                        timeProvider, strings, mainThread, messageObservable, privacySettings, threadPool, groupCache,
                        statusCache, mediaManager, mediaPrefs, webConfig, view, progressView, message, callback);
            }
            ((ViewGroup) content.findViewById(AppBarLayout$1.eq)).addView(content.player.getView());
            // The caption is a media caption or a text message's text, and is skipped when the
            // player hides captions. A null caption is still passed to setCaption, and the shade
            // follows the caption view's resulting visibility.
            if (!content.player.hidesCaption()) {
                if (content.message instanceof MediaMessage) {
                    caption = ((MediaMessage) content.message).caption;
                } else if (content.message instanceof TextMessage) {
                    caption = ((TextMessage) content.message).text;
                }
            }
            content.captionView.setCaption(caption, content.captionHandler);
            content.captionShade.setVisibility(content.captionView.getVisibility());
            content.setupViews();
            View touchView = content.findViewById(AppBarLayout$1.dD);
            // The same PointF and AtomicLong instances go to both the touch listener and the click
            // listener, so the two share this state.
            PointF touchPoint = new PointF();
            AtomicLong touchTime = new AtomicLong();
            touchView.setOnTouchListener(new ContentTouchListener(content, touchPoint, touchTime));
            content.player.getTapTarget().setOnClickListener(new ContentClickListener(content, touchTime, touchPoint, touchView));
            content.setInsets(insets);
            // A content built while the fragment is paused starts paused; setPaused only reaches
            // entries that are already cached.
            if (paused) {
                content.player.setPaused(true);
            }
            contentCache.put(message.key, content);
        }
        return content;
    }

    /**
     * Plays the entry at newPosition, which must be a valid index into messages. Repeating the
     * current index or calling before the load is a no-op, and an empty list only logs.
     */
    public final void setPosition(int newPosition, int reason) {
        if (position != newPosition && messages != null) {
            if (messages.isEmpty()) {
                Log.i("statusplaybackfragment/setposition/no-messages");
                return;
            }
            position = newPosition;
            progressView.setPosition(newPosition);
            progressView.setProgressProvider(null);
            FMessage message = messages.get(newPosition);
            StatusContent content = createContent(message);
            // INVISIBLE rather than GONE, so the footer keeps its layout space when
            // hidden.
            footerView.setVisibility(content.player.showsFooter() ? View.VISIBLE : View.INVISIBLE);
            View contentView = content.view;
            // The view is swapped only when it is not already the container's first child, so the
            // content placed by onMessagesLoaded keeps its view.
            if (this.contentContainer.getChildCount() == 0 || this.contentContainer.getChildAt(0) != contentView) {
                this.contentContainer.removeAllViews();
                this.contentContainer.addView(contentView);
            }
            Log.i("statusplaybackfragment/view " + message.key + " " + message.origin + " " + message.mediaWaType);
            // Every other cached content is stopped before the new one plays, so prepared
            // neighbours stay idle.
            for (StatusContent other : contentCache.snapshot().values()) {
                if (other != content) {
                    other.stop();
                }
            }
            updateTimestamp(this, message);
            content.play(reason);
            // show_details is removed from the arguments after first use, so details open only
            // once even if the same index is replayed.
            if (getArguments().getBoolean("show_details")) {
                getArguments().remove("show_details");
                content.showDetails();
            }
            // Prepares both neighbours within the three-entry cache. Example: after playing 2 the
            // cache holds 1, 2 and 3. Moving to 3 adds 4 and evicts 2, then rebuilds 2 and evicts
            // 1, ending with 2, 3 and 4.
            if (newPosition < messages.size() - 1) {
                createContent(messages.get(newPosition + 1));
            }
            if (newPosition > 0) {
                createContent(messages.get(newPosition - 1));
            }
        }
    }

    /**
     * Mirror of moveNext: at index 0 it asks the host for the previous jid, with forward set to
     * false.
     */
    static boolean movePrevious(StatusPlaybackFragment fragment, int reason) {
        if (fragment.messages != null) {
            if (fragment.position > 0) {
                fragment.setPosition(fragment.position - 1, reason);
                return true;
            }
            StatusPlaybackFragment.PlaybackHost host = (StatusPlaybackFragment.PlaybackHost) fragment.getActivity();
            if (host != null) {
                return host.navigate(fragment.contactJid, false, reason);
            }
        }
        return false;
    }

    /**
     * Clearing position first gets past setPosition's same-index guard. The current entry
     * therefore plays again, or initialPosition plays when nothing has played yet.
     */
    public final void reposition(int reason) {
        if (messages != null) {
            int current = position;
            position = -1;
            setPosition(current == -1 ? initialPosition : current, reason);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds views, builds the menu, header and loading state, then starts the load and
        // registers observers. onDestroy undoes the registrations and cancels the load.
        contactJid = getArguments().getString("jid");
        Log.i("statusplaybackfragment/activitycreated " + contactJid);
        progressView = (StatusPlaybackProgressView) findViewById(AppBarLayout$1.qw);
        contentContainer = (ViewGroup) findViewById(AppBarLayout$1.vd);
        volumeView = (AudioVolumeView) findViewById(AppBarLayout$1.yX);
        avatarLoader = contactPhotos.createLoader(getContext());
        ClickListener closeListener = new ClickListener() {
            @Override
            public final void onViewClick(View view) {
                StatusPlaybackFragment.this.getActivity().finish();
            }
        };
        ImageView backButton = (ImageView) findViewById(AppBarLayout$1.X);
        // The back arrow is wrapped so it mirrors in right-to-left layouts. A click on the avatar
        // also finishes the activity.
        backButton.setImageDrawable(new AutoMirroredDrawable(ContextCompat.getDrawable(getContext(), android.arch.lifecycle.a_2.a_3.ct)));
        backButton.setOnClickListener(closeListener);
        findViewById(AppBarLayout$1.qU).setOnClickListener(closeListener);
        timestampView = (TextView) findViewById(AppBarLayout$1.fh);
        controlsView = findViewById(AppBarLayout$1.xd);
        footerView = findViewById(AppBarLayout$1.xf);
        applyInsets();
        View menuButton = findViewById(AppBarLayout$1.mm);
        // The mute menu exists only for a contact's statuses. It is left out for own statuses and
        // for the one fixed jid that updateTimestamp also treats specially.
        if (!TextUtils.isEmpty(contactJid) && !"0@s.whatsapp.net".equals(contactJid)) {
            menuButton.setVisibility(View.VISIBLE);
            // Popup gravity follows the text direction reported by strings.isRtl.
            PopupMenu popupMenu = new PopupMenu(getContext(), menuButton, strings.isRtl() ? Gravity.RIGHT : Gravity.LEFT, 0, android.arch.lifecycle.p.c);
            menuButton.setOnClickListener(new View.OnClickListener() {
                public boolean repositioning;
                public ViewTreeObserver treeObserver;
                final int[] location = new int[2];
                final int[] lastLocation = new int[2];
                // Re-shows the popup when the anchor moves on screen.
                final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        // Each global layout compares the anchor's screen position with the last
                        // recorded one. Only a move dismisses the popup and shows it again, so the
                        // popup follows the button.
                        menuButton.getLocationOnScreen(location);
                        if (lastLocation[0] != location[0] || lastLocation[1] != location[1]) {
                            lastLocation[0] = location[0];
                            lastLocation[1] = location[1];
                            boolean wasRepositioning = repositioning;
                            repositioning = true;
                            popupMenu.dismiss();
                            popupMenu.show();
                            if (treeObserver == null) {
                                treeObserver = menuButton.getViewTreeObserver();
                                treeObserver.addOnGlobalLayoutListener(layoutListener);
                            }
                            repositioning = wasRepositioning;
                            StatusPlaybackFragment.this.menuShowing = true;
                        }
                    }
                };

                @Override
                public final void onClick(View view) {
                    // The layout listener is registered on the first click only, then kept in
                    // treeObserver.
                    if (treeObserver == null) {
                        (treeObserver = menuButton.getViewTreeObserver()).addOnGlobalLayoutListener(layoutListener);
                    }
                    menuButton.getLocationOnScreen(location);
                    lastLocation[0] = location[0];
                    lastLocation[1] = location[1];
                    repositioning = false;
                    // Items are rebuilt on every click, so the single entry matches the current
                    // mute state from privacySettings: one item id when muted, the other when not.
                    popupMenu.getMenu().clear();
                    if (StatusPlaybackFragment.this.privacySettings.isStatusMuted(StatusPlaybackFragment.this.contactJid)) {
                        popupMenu.getMenu().add(0, AppBarLayout$1.mK, 0, StatusPlaybackFragment.this.strings.getString(b_2$5.HX));
                    } else {
                        popupMenu.getMenu().add(0, AppBarLayout$1.mG, 0, StatusPlaybackFragment.this.strings.getString(b_2$5.rL));
                    }
                    popupMenu.setOnMenuItemClickListener(new StatusMenuItemClickListener(StatusPlaybackFragment.this));
                    popupMenu.setOnDismissListener(new StatusMenuDismissListener(StatusPlaybackFragment.this));
                    // Showing the menu sets menuShowing, which isPlaybackBlocked reports, and
                    // pauses the shown content.
                    popupMenu.show();
                    StatusPlaybackFragment.this.menuShowing = true;
                    StatusPlaybackFragment.this.pause();
                }
            });
        } else {
            menuButton.setVisibility(View.GONE);
        }
        updateContactHeader(this);
        (loadingView = findViewById(AppBarLayout$1.qW)).setVisibility(View.VISIBLE);
        boolean unseenOnly = getArguments().getBoolean("unseen_only");
        ParcelableMessageKey messageKey = getArguments().getParcelable("message_key");
        // With a message key the task loads only that message; without one it loads the jid's
        // statuses.
        loadTask = new StatusPlaybackFragment.MessageLoadTask(this, messageKey, unseenOnly, contactJid);
        ioExecutor.execute(loadTask);
        // Observers are registered after the load starts. Callbacks that arrive before the list
        // exists see messages as null and return early.
        contactObservable.registerObserver(contactObserver);
        messageObservable.registerObserver(messageObserver);
        if (!TextUtils.isEmpty(contactJid)) {
            Contact contact = contactRepo.getContact(contactJid);
            // The new-status flag is cleared on the cached contact at once, and
            // ContactUpdateRunnable then runs with it on the io executor.
            if (contact.hasNewStatus) {
                contact.hasNewStatus = false;
                ioExecutor.execute(new ContactUpdateRunnable(this, contact));
            }
        }
    }

    /**
     * checkNotNull throws when the fragment has no view yet, so every lookup through here needs
     * onCreateView to have run.
     */
    private View findViewById(int id) {
        return Checks.checkNotNull(getView()).findViewById(id);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Log.i("statusplaybackfragment/onConfigurationChanged");
        StatusContent content = getCurrentContent();
        if (content != null) {
            Log.i("statusplayback/onConfigurationChanged");
            // Only the current content's player is told about the change; cached neighbours are
            // not.
            content.player.onConfigurationChanged();
        }
    }

    public static StatusPlaybackFragment.PlaybackHost getPlaybackHost(StatusPlaybackFragment fragment) {
        return (StatusPlaybackFragment.PlaybackHost) fragment.getActivity();
    }

    /**
     * Picks the timestamp text. It is hidden for the fixed jid, and another sender's statuses show
     * the message time. Own statuses show a time once StatusOrder ranks the status at or past the
     * compared value; before that, one of two strings depending on whether media is still pending.
     */
    public static void updateTimestamp(StatusPlaybackFragment fragment, FMessage message) {
        if (!"0@s.whatsapp.net".equals(fragment.contactJid)) {
            fragment.timestampView.setVisibility(View.VISIBLE);
            if (message.key.fromMe) {
                if (StatusOrder.compare(message.status, 4) >= 0) {
                    // The receipt's server time is used when positive; 0 or less falls back to the
                    // message's own timestamp.
                    long time = message.receiptServerTimestamp > 0L ? message.receiptServerTimestamp : message.timestamp;
                    fragment.timestampView.setText(UiUtils.bidiWrap(fragment.strings, fragment.timeFormatter.formatTime(time)));
                    return;
                }
                MediaData data;
                if (message instanceof MediaMessage) {
                    data = ((MediaMessage) message).mediaData;
                } else {
                    data = null;
                }
                if (data != null && !data.transferred && !data.failed) {
                    fragment.timestampView.setText(fragment.strings.getString(b_2$5.Bj));
                    return;
                }
                fragment.timestampView.setText(fragment.strings.getString(b_2$5.Bk));
                return;
            }
            fragment.timestampView.setText(UiUtils.bidiWrap(fragment.strings, fragment.timeFormatter.formatTime(message.timestamp)));
            return;
        }
        fragment.timestampView.setVisibility(View.GONE);
    }

    /**
     * Only a started content's progress timer is resumed. The player itself is not called here,
     * while onPause also calls player.onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Log.i("statusplaybackfragment/resume");
        StatusContent content = getCurrentContent();
        if (content != null) {
            Log.i("statusplayback/onREsume");
            if (content.started) {
                content.progressTimer.resume();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.i("statusplaybackfragment/pause");
        StatusContent content = getCurrentContent();
        if (content != null) {
            Log.i("statusplayback/onPause");
            content.player.onPause();
            if (content.started) {
                content.progressTimer.pause();
            }
        }
    }

    /**
     * Unregisters both observers and cancels the load with interruption allowed. trimToSize(-1)
     * evicts every cached content, so entryRemoved releases each one.
     */
    @Override
    public final void onDestroy() {
        Log.i("statusplaybackfragment/destroy " + contactJid);
        super.onDestroy();
        contactObservable.unregisterObserver(contactObserver);
        messageObservable.unregisterObserver(messageObserver);
        if (loadTask != null) {
            // AsyncTask does not run onPostExecute after cancel, so a load that ends later never
            // reaches the destroyed fragment.
            loadTask.cancel(true);
        }
        avatarLoader.destroy();
        contentCache.trimToSize(-1);
    }

    /**
     * Handed to each StatusContent and bound to that content's message. It lets the content mark
     * statuses seen, send events to the host, move through the list and show or hide the controls.
     */
    public final class PlaybackCallback {
        final FMessage message;

        PlaybackCallback(FMessage message) {
            this.message = message;
        }

        /**
         * For each qualifying entry, a read receipt is sent only when imsHideStatus returns true.
         * A MarkSeenRunnable is then posted to the main handler with the entry and the two that
         * follow it.
         */
        public final void markSeen() {
            int index = 0;
            for (FMessage item : StatusPlaybackFragment.this.messages) {
                // This marks every message up to and including this one by rowId, not just the
                // current one. Skipping ahead therefore also marks the earlier ones, but only
                // those statusStore still reports as needing it.
                if (item.rowId <= message.rowId && StatusPlaybackFragment.this.statusStore.shouldMarkSeen(item)) {
                    StatusPlaybackFragment.this.analytics.onStatusViewed();
                    boolean imsHideStatus = ims.imsHideStatus();
                    if (imsHideStatus) {
                        Log.i("statusplaybackfragment/sending status rr for " + item.key + " " + item.origin + " " + item.mediaWaType);
                        StatusPlaybackFragment.this.receiptSender.sendStatusReadReceipt(item);
                    }
                    Log.i("statusplaybackfragment/mark seen " + item.key + " " + item.origin + " " + item.mediaWaType);
                    // Example: with 5 messages at index 3, next is index 4 and afterNext is min(4,
                    // 5) = 4, the same message; at index 4 both are null.
                    int nextIndex = index + 1;
                    int size = StatusPlaybackFragment.this.messages.size();
                    FMessage afterNext = null;
                    FMessage next = nextIndex < size ? StatusPlaybackFragment.this.messages.get(nextIndex) : null;
                    if (nextIndex < StatusPlaybackFragment.this.messages.size()) {
                        afterNext = StatusPlaybackFragment.this.messages.get(Math.min(StatusPlaybackFragment.this.messages.size() - 1, index + 2));
                    }
                    StatusPlaybackFragment.this.mainHandler.post(new MarkSeenRunnable(StatusPlaybackFragment.this, item, next, afterNext, imsHideStatus));
                }
                index++;
            }
        }

        public final void sendEvent(Object event) {
            StatusPlaybackFragment.PlaybackHost host = StatusPlaybackFragment.getPlaybackHost(StatusPlaybackFragment.this);
            if (host != null) {
                host.onEvent(event);
            }
        }

        public final boolean advance(boolean forward, int reason) {
            if (forward) {
                return StatusPlaybackFragment.moveNext(StatusPlaybackFragment.this, reason);
            }
            return StatusPlaybackFragment.movePrevious(StatusPlaybackFragment.this, reason);
        }

        /**
         * Called when the current entry ends. It drops the progress provider and advances with
         * reason 6, which at the end of the list passes on to the host's navigate.
         */
        public final void onPlaybackFinished() {
            Log.i("statusplaybackfragment/playback finished " + message.key + " " + message.origin + " " + message.mediaWaType);
            StatusPlaybackFragment.this.progressView.setProgressProvider(null);
            StatusPlaybackFragment.moveNext(StatusPlaybackFragment.this, 6);
        }

        public final void sendEventAlt(Object event) {
            StatusPlaybackFragment.PlaybackHost host = StatusPlaybackFragment.getPlaybackHost(StatusPlaybackFragment.this);
            if (host != null) {
                host.onEventAlt(event);
            }
        }

        /**
         * Fades the controls and progress bar in over 300 ms with one shared animation, and
         * returns early when the controls are already visible.
         */
        public final void showControls() {
            if (StatusPlaybackFragment.this.controlsView.getVisibility() == View.VISIBLE) {
                return;
            }
            Animation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(300L);
            StatusPlaybackFragment.this.controlsView.startAnimation(animation);
            StatusPlaybackFragment.this.progressView.startAnimation(animation);
            StatusPlaybackFragment.this.controlsView.setVisibility(View.VISIBLE);
            StatusPlaybackFragment.this.progressView.setVisibility(View.VISIBLE);
        }

        /**
         * INVISIBLE rather than GONE, so the controls keep their layout space while hidden.
         */
        public final void hideControls() {
            // Only the controls are checked, since these two methods change both views together.
            if (StatusPlaybackFragment.this.controlsView.getVisibility() == View.INVISIBLE) {
                return;
            }
            Animation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(300L);
            StatusPlaybackFragment.this.controlsView.startAnimation(animation);
            StatusPlaybackFragment.this.progressView.startAnimation(animation);
            StatusPlaybackFragment.this.controlsView.setVisibility(View.INVISIBLE);
            StatusPlaybackFragment.this.progressView.setVisibility(View.INVISIBLE);
        }

        /**
         * True when isPlaybackBlocked is true; otherwise it returns the host's canHandleBack, and
         * false when there is no activity.
         */
        public final boolean shouldBlock() {
            if (StatusPlaybackFragment.this.isPlaybackBlocked()) {
                return true;
            }
            StatusPlaybackFragment.PlaybackHost host = StatusPlaybackFragment.getPlaybackHost(StatusPlaybackFragment.this);
            return host != null && host.canHandleBack();
        }
    }

    /**
     * Loads the status list off the main thread and hands it to onMessagesLoaded. The fragment is
     * held weakly, so a pending load does not keep it alive, and a collected fragment drops the
     * result.
     */
    static final class MessageLoadTask extends AsyncTask {
        /**
         * Counted in doInBackground and read in onPostExecute; it stays 0 unless unseenOnly is
         * set.
         */
        private int unseenCount;
        private final StatusStore statusStore = StatusStore.getInstance();
        private final MessageStore messageStore = MessageStore.getInstance();
        private final StatusMessageStore statusMessageStore = StatusMessageStore.getInstance();
        private final WeakReference<StatusPlaybackFragment> fragmentRef;
        private final ParcelableMessageKey messageKey;
        private final boolean unseenOnly;
        private final String jid;

        MessageLoadTask(StatusPlaybackFragment fragment, ParcelableMessageKey messageKey, boolean unseenOnly, String jid) {
            fragmentRef = new WeakReference<>(fragment);
            this.messageKey = messageKey;
            this.unseenOnly = unseenOnly;
            this.jid = jid;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Without a message key the whole status list for jid is returned. A jid with no
            // StatusInfo yields an empty list.
            if (messageKey == null) {
                StatusInfo userStatus = statusStore.get(jid);
                if (userStatus != null) {
                    List<FMessage> list = statusMessageStore.getStatusMessages(jid);
                    // Unseen entries only feed the count; the returned list still includes seen
                    // statuses.
                    if (unseenOnly) {
                        for (FMessage message : list) {
                            if (!userStatus.isSeen(message)) {
                                unseenCount++;
                            }
                        }
                    }
                    return list;
                }
                return Collections.emptyList();
            }
            // With a key the result is a one-element list, or an empty list when the message no
            // longer exists. The jid is not used on this path.
            FMessage message = messageStore.getMessageByKey(messageKey.key);
            if (message != null) {
                List list = new ArrayList<>(1);
                list.add(message);
                return list;
            }
            return Collections.emptyList();
        }

        @Override
        protected final void onPostExecute(Object result) {
            List list = (List) result;
            StatusPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null) {
                StatusPlaybackFragment.onMessagesLoaded(fragment, list, unseenCount);
            }
        }
    }

    /**
     * Contract for the hosting activity. getActivity is cast to it wherever the fragment reaches
     * the host, so a host of another type makes those casts throw.
     */
    public interface PlaybackHost {
        void setVolume(float volume);

        void onMessageChanged(FMessage message);

        void onEvent(Object event);

        /**
         * Receives the loaded count, which can be 0.
         */
        void onLoaded(String jid, int count);

        /**
         * Asked when playback runs off either end of this jid's list. Its return value becomes the
         * result of moveNext or movePrevious.
         */
        boolean navigate(String jid, boolean forward, int reason);

        void onMessageSeen(FMessage message);

        void onEventAlt(Object event);

        boolean canHandleBack();
    }
}
