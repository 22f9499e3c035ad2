/*
 * Drives a live location map screen for one jid. It gathers each sharing participant's latest
 * location, groups the locations into marker clusters, renders the marker bitmaps, and keeps two
 * bottom sheets in step with the map padding: the participant list and a panel of selected users.
 * setup must run first with the hosting activity. start and release then add and remove the
 * listeners, provider receiver, subscription and timers, and saveState together with setup's
 * savedState carries the selection and map flags across recreation. Events from
 * liveLocationManager and the device tracker update users, myLocation or pendingUpdates, and most
 * changes end in refreshUi, which posts a RefreshTask through executor. Subclasses supply the
 * actual map through the abstract projection, offset, marker and overlay methods.
 */
package com.velvolio.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout$1;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.b_2$5;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ui.util.UiHelper;
import app.base.ui.util.res.Anims;
import app.base.ui.util.res.Colors;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.velvolio.LocaleStrings;
import com.velvolio.CallHelper;
import com.velvolio.ContactComparator;
import com.velvolio.ContactInfo;
import com.velvolio.ContactLiveLocationThumbnail;
import com.velvolio.ContactObservable;
import com.velvolio.Conversation;
import com.velvolio.LocationTracker;
import com.velvolio.MainThread;
import com.velvolio.RequestPermissionActivity;
import com.velvolio.TextEmojiLabel;
import com.velvolio.UserAccount;
import com.velvolio.LocaleInflater;
import com.velvolio.contact.AvatarPlaceholders;
import com.velvolio.contact.ContactNames;
import com.velvolio.contact.photos.ContactPhotos;
import com.velvolio.data.Contact;
import com.velvolio.data.ContactStore;
import com.velvolio.data.MessageObserver;
import com.velvolio.data.MessageObservable;
import com.velvolio.location.markers.ClusterManager;
import com.velvolio.location.markers.MapProjection;
import com.velvolio.location.markers.MarkerCluster;
import com.velvolio.messaging.SharingStateNotifier;
import com.velvolio.system.Clock;
import com.velvolio.system.PermissionChecker;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.UserLocation;
import com.velvolio.protocol.message.LiveLocationMessage;
import com.velvolio.util.ClickListener;
import com.velvolio.util.Checks;
import com.velvolio.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class receives three kinds of callbacks directly: sharing-state changes through
 * onSharingStateChanged, device fixes through onLocationChanged, and context-menu creation for the
 * user list. The three provider callbacks at the end are left empty.
 */
@SuppressWarnings("WeakerAccess")
public abstract class LiveLocationMapBase implements SharingStateNotifier.Listener, LocationListener, View.OnCreateContextMenuListener
{
    public final Clock clock;
    public final UserAccount account;
    public final LocaleStrings strings;
    public final ContactStore contactStore;
    public final ContactNames contactNames;
    public final LocationSubscriptions locationSubscriptions;
    public final LiveLocationManager liveLocationManager;
    public final LocationTracker locationTracker;
    private final PermissionChecker permissionChecker;
    /**
     * These marker views are inflated, measured and laid out once in setup. renderClusterBitmap
     * reuses them for every marker, rebinding the thumbnail before each draw, and takes the
     * own-location pair for every cluster whose state is not 1.
     */
    private ContactLiveLocationThumbnail myMarkerThumbnail;
    private View myMarkerView;
    private ContactLiveLocationThumbnail otherMarkerThumbnail;
    private View otherMarkerView;
    /**
     * Fallback avatars for group members whose photo does not load, one at the own-marker pixel
     * size and one at the other-marker size.
     */
    private Bitmap selfPlaceholderBitmap;
    private Bitmap placeholderBitmap;

    /**
     * The same helper is handed to the clusterer and to every MarkerCluster that rebuildClusters
     * creates.
     */
    final LocationSharingHelper locationHelper;

    private final MainThread executor;
    private final CallHelper contactActions;
    private final ContactPhotos thumbnailLoader;
    private final AvatarPlaceholders placeholderFactory;
    private final ContactObservable contactObservable;
    private final MessageObservable messageObservable;
    private final SharingStateNotifier sharingStateNotifier;

    /**
     * Last device fix accepted by onLocationChanged. It is the baseline for isBetterLocation, and
     * it is cleared whenever own tracking stops.
     */
    Location lastLocation;
    public boolean hasLocationPermission = false;

    private int markerWidth;
    int markerHeight;
    public Activity activity;
    public ContactPhotos.Loader avatarLoader;

    // Location for user calling this activity, if they are sharing.
    UserLocation myLocation;
    // List of all users in our location sharing at this location, including myself if sharing.
    final List<UserLocation> users = new ArrayList<>();

    /**
     * Whether location providers are on. It is refreshed in setup, in start and by
     * providerReceiver, and updateStatusText reads it.
     */
    public boolean locationEnabled;
    String jid;
    private String targetJid;

    // If set, only this location is shown instead of the ones from liveLocationManager.
    UserLocation finalLocation;

    /**
     * Delay in ms between periodic subscription refreshes. It starts at 30 s and is replaced by
     * the interval that a LiveLocationRequest result returns.
     */
    public long refreshInterval = 30000L;

    // The selected user, if any.
    UserLocation selectedUser;
    /**
     * Both flags are saved and restored with the instance state. mapTouched decides whether the
     * recenter button shows, and a recenter click resets both flags.
     */
    boolean followUser = false;
    boolean mapTouched = false;

    final List<MarkerCluster> clusters = new ArrayList<>();
    /**
     * Holds a copy of a tapped cluster's users and the zoom it was tapped at. It waits here until
     * applyPendingCluster finds the matching cluster after the rebuild.
     */
    LocationCluster pendingClusterSelection;

    ClusterManager clusterer;

    /**
     * Reset to false each time rebuildClusters replaces the clusters.
     */
    boolean clusterDirty = false;
    MarkerCluster selectedCluster;

    /**
     * Updates waiting for pendingFlush, keyed by jid, so a newer update for a user replaces an
     * older one that has not been flushed yet.
     */
    final Map<String, UserLocation> pendingUpdates = new HashMap<>();
    /**
     * Posted 3 s after each pending update, and removed in release.
     */
    final Runnable pendingFlush = new PendingLocationsFlusher(this);

    public final Handler handler = new Handler(Looper.getMainLooper());

    // Users that joined since the status text was last shown.
    public final Set<String> joinedJids = new LinkedHashSet<>();

    private View contentView;
    private TextView statusText;
    public View statusView;
    /**
     * Wall-clock time in ms before which updateStatusText does nothing, so a joined message stays
     * up for its 3 s. Setting it to zero lifts the hold at once.
     */
    public long statusSuppressUntil;

    /**
     * Runs updateStatusText again when a joined-message hold ends; release removes any queued run.
     */
    private final Runnable statusUpdater = this::updateStatusText;

    public RecyclerView userList;

    // bottom sheet for user list
    private View bottomSheetContainer;
    private View bottomSheet;
    public BottomSheetBehavior bottomSheetBehavior;
    public DragBottomSheetIndicator dragIndicator;
    private View dragIndicatorContainer;
    /**
     * User count at the last updateBottomSheet pass. It lets unforced calls skip an unchanged
     * count, and it detects growth past two users.
     */
    private int lastCount;

    // panel that slides up for selected users
    private View selectedUsersSheet;
    public View selectedUsersPanel;
    public BottomSheetBehavior selectedUsersBehavior;
    private TextView selectedCountText;
    public View headerView;
    public RecyclerView selectedUserList;

    public final List<UserLocation> selectedUsers = new ArrayList<>();

    View recenterButton;

    public LocationUserAdapter userAdapter;
    private LocationUserAdapter selectedUsersAdapter;

    /**
     * The contact the list context menu acts on. onCreateContextMenu adds nothing while it is
     * null, and onContextItemSelected clears it after handling an item.
     */
    Contact contextMenuContact;

    public Drawable dividerDrawable;
    private float listItemHeight;
    private float itemHeight;
    private float headerHeight;
    private float footerHeight;
    private float paddingHeight;
    /**
     * Horizontal insets of the divider line, read from dimension resources in setup.
     */
    public float dividerStart;
    public float dividerEnd;
    /**
     * topOffset comes from the contact list sheet and bottomOffset from the selected users panel.
     * The map is padded by the larger of the two.
     */
    private float topOffset = 0.0F;
    private float bottomOffset = 0.0F;

    /**
     * Reacts only to events for this screen's jid. Each event refreshes the UI and rebuilds the
     * options menu, and a stop also drops a selection that points at the current account's own
     * location.
     */
    private final LiveLocationManager.SharingListener sharingListener = new LiveLocationManager.SharingListener()
    {
        @Override
        public void onSharingStarted(String jid) {
            if (jid.equals(LiveLocationMapBase.this.jid)) {
                refreshUi();
                ActivityCompat.invalidateOptionsMenu(activity);
            }
        }

        @Override
        public void onSharingStopped(String jid) {
            if (jid.equals(LiveLocationMapBase.this.jid)) {
                if (selectedUser != null && account.isMe(selectedUser.jid)) {
                    selectedUser = null;
                }
                refreshUi();
                ActivityCompat.invalidateOptionsMenu(activity);
            }
        }
    };

    /**
     * Single updates are batched through addPendingUpdate, and only when the participant is
     * sharing in this jid. Whole-list changes and joins trigger an immediate refresh instead.
     */
    private final LiveLocationManager.LocationUpdateListener locationUpdateListener = new LiveLocationManager.LocationUpdateListener()
    {
        @Override
        public void onLocationUpdated(UserLocation user) {
            if (liveLocationManager.isParticipantSharing(jid, user.jid)) {
                addPendingUpdate(LiveLocationMapBase.this, user);
            }
        }

        @Override
        public void onLocationsChanged(String jid) {
            if (LiveLocationMapBase.this.jid.equals(jid)) {
                refreshUi();
            }
        }

        @Override
        public void onUserJoined(String jid, String participant) {
            // Only events for this chat's jid count. A non-empty participant is then used for the
            // selection check and the joined set; otherwise the chat jid is used.
            if (LiveLocationMapBase.this.jid.equals(jid)) {
                if (!TextUtils.isEmpty(participant)) {
                    jid = participant;
                }

                if (selectedUser != null && selectedUser.jid.equals(jid)) {
                    selectedUser = null;
                }

                // updateStatusText drains this set under the same lock and turns its entries into
                // a joined message.
                synchronized (joinedJids) {
                    joinedJids.add(jid);
                }
                refreshUi();
            }
        }
    };

    /**
     * Polls the subscription. Each run first reschedules itself after refreshInterval, so polling
     * repeats until release removes it. It then subscribes with a request whose result can change
     * the delay of the following run.
     */
    public final Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run() {
            LiveLocationRequest request = new LiveLocationRequest(jid, false)
            {
                @Override
                public final void onResult(int ttl) {
                    super.onResult(ttl);
                    // A ttl of 0 keeps the current interval. Any other value, for example 60000,
                    // becomes the delay of the next scheduled run.
                    if (ttl != 0) {
                        refreshInterval = ttl;
                    }
                }
            };
            // Removing first leaves a single queued run, even when run is called directly while
            // another run is already waiting.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, refreshInterval);
            locationSubscriptions.subscribe(jid, request);
            refreshUi();
        }
    };

    /**
     * Finishes the activity when a live location message for this jid has the current account's
     * jid as its remoteResource and its action is 5 or 7.
     */
    private final MessageObserver messageListener = new MessageObserver()
    {
        @Override
        public void onMessageChanged(FMessage message, int status) {
            if (message instanceof LiveLocationMessage && jid.equals(message.key.remoteJid)) {
                if (Checks.checkNotNull(account.getMe()).jid.equals(message.remoteResource)) {

                    // sharing was stopped
                    LiveLocationMessage update = (LiveLocationMessage) message;
                    if (update.action == 5 || update.action == 7) {
                        activity.finish();
                    }
                }
            }
        }
    };

    /**
     * Any change to the contact set, to a single contact or to a photo rebinds every row of the
     * main user list. The selected users list is not notified here.
     */
    private final ContactObservable.Observer contactObserver = new ContactObservable.Observer()
    {
        @Override
        public void onContactsChanged() {
            userAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onContactChanged(String jid) {
            userAdapter.notifyDataSetChanged();
        }

        @Override
        public void onContactPhotoChanged(String jid) {
            userAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Set when providers come back on while the user shares. The next accepted fix then calls
     * refreshUi instead of being batched.
     */
    public boolean pendingRefresh = false;

    /**
     * Acts only when the provider-enabled state actually changes. Turning providers off zeroes the
     * own timestamp and refreshes at once; turning them on waits for the next fix through
     * pendingRefresh. In both cases the status hold is lifted, so the status text updates
     * immediately.
     */
    private BroadcastReceiver providerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                boolean enabled = locationTracker.isEnabled();
                if (locationEnabled != enabled) {
                    locationEnabled = enabled;
                    if (myLocation != null) {
                        if (locationEnabled) {
                            pendingRefresh = true;
                        } else {
                            myLocation.timestamp = 0L;
                            refreshUi();
                        }
                    }
                    statusSuppressUntil = 0L;
                    updateStatusText();
                }
            }
        }
    };

    /**
     * Converts the latitude to radians, computes ln((1 + sin) / (1 - sin)) / 2, clamps the result
     * to [-π, π] and halves it. Latitude 0 gives 0. At 90 the division by zero gives infinity, the
     * clamp turns that into π, and the result is π/2.
     */
    public static double mercatorY(double lat) {
        double siny = Math.sin((lat * Math.PI) / 180);
        double y = Math.log((1 + siny) / (1 - siny)) / 2;
        y = Math.max(Math.min(y, Math.PI), -Math.PI);
        y = y / 2;
        return y;
    }

    /**
     * Computes log2(worldPx / 256 / fraction); the divisor is ln 2. For worldPx 1024 and fraction
     * 0.5, 1024 / 256 / 0.5 = 8, and log2 8 = 3.
     */
    public static double computeZoom(double worldPx, double fraction) {
        return Math.log(worldPx / 256 / fraction) / 0.693147180559945309417232121458;
    }

    /**
     * Every dependency is null-checked here, so a missing collaborator fails at construction. The
     * permission flag is read once now and read again in start.
     */
    LiveLocationMapBase(
            Clock clock,
            MainThread executor,
            UserAccount account,
            CallHelper contactActions,
            ContactPhotos thumbnailLoader,
            LocationSharingHelper locationHelper,
            AvatarPlaceholders placeholderFactory,
            ContactStore contactStore,
            ContactNames contactNames,
            LocaleStrings strings,
            ContactObservable contactObservable,
            MessageObservable messageObservable,
            PermissionChecker permissionChecker,
            LocationTracker locationTracker,
            LiveLocationManager liveLocationManager,
            LocationSubscriptions locationSubscriptions,
            SharingStateNotifier sharingStateNotifier)
    {
        this.clock = Checks.checkNotNull(clock);
        this.executor = Checks.checkNotNull(executor);
        this.account = Checks.checkNotNull(account);
        this.contactActions = Checks.checkNotNull(contactActions);
        this.thumbnailLoader = Checks.checkNotNull(thumbnailLoader);
        this.locationHelper = Checks.checkNotNull(locationHelper);
        this.placeholderFactory = Checks.checkNotNull(placeholderFactory);
        this.contactStore = Checks.checkNotNull(contactStore);
        this.contactNames = Checks.checkNotNull(contactNames);
        this.strings = Checks.checkNotNull(strings);
        this.contactObservable = Checks.checkNotNull(contactObservable);
        this.messageObservable = Checks.checkNotNull(messageObservable);
        this.locationTracker = Checks.checkNotNull(locationTracker);
        this.permissionChecker = Checks.checkNotNull(permissionChecker);
        this.liveLocationManager = Checks.checkNotNull(liveLocationManager);
        this.hasLocationPermission = permissionChecker.hasLocationPermission();
        this.locationSubscriptions = Checks.checkNotNull(locationSubscriptions);
        this.sharingStateNotifier = Checks.checkNotNull(sharingStateNotifier);
    }

    /**
     * Id 2 builds a titled notice whose button runs NoticeClickListener. Id 0 builds a title-less
     * confirmation with a cancel button and a ConfirmClickListener. Any other id returns null.
     * These ids match the UiHelper.showDialog calls in the status text and own-row handlers.
     */
    public final Dialog createDialog(int id) {
        if (id != 0) {
            if (id != 2) {
                return null;
            }
            NoticeClickListener listener = new NoticeClickListener(this);
            return new AlertDialog.Builder(activity)
                    .setTitle(strings.getString(b_2$5.lP))
                    .setMessage(strings.getString(b_2$5.lO))
                    .setCancelable(true)
                    .setPositiveButton(strings.getString(b_2$5.td), listener)
                    .create();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(strings.getString(b_2$5.pT))
                .setCancelable(true)
                .setNegativeButton(strings.getString(b_2$5.bJ), null)
                .setPositiveButton(strings.getString(b_2$5.pS), new ConfirmClickListener(this))
                .create();
        // The no-title feature is requested on the created dialog before it is shown, which is
        // when Android still accepts window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    // Find the cluster whose marker area contains the given position.
    final MarkerCluster findClusterAt(LatLng position) {
        // Projects the position to screen pixels and builds a box one marker wide and tall centred
        // on it. It maps the box corners back to a LatLngBounds and returns the first cluster
        // whose position lies inside. For a 60×80 marker at (500, 900) the corners are (470, 860)
        // and (530, 940). Returns null when there is no projection yet or no cluster matches.
        MapProjection projection = getProjection();
        if (projection == null) {
            return null;
        }
        Point point = projection.toScreenLocation(position);
        Point topLeft = new Point(point.x - markerWidth / 2, point.y - markerHeight / 2);
        Point bottomRight = new Point(point.x + markerWidth / 2, point.y + markerHeight / 2);
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(projection.fromScreenLocation(topLeft))
                .include(projection.fromScreenLocation(bottomRight))
                .build();
        for (MarkerCluster cluster : clusters) {
            if (bounds.contains(cluster.getPosition())) {
                return cluster;
            }
        }
        return null;
    }

    public final void setup(Activity activity, Bundle savedState)
    {
        // Everything else depends on what setup prepares. It stores the activity, reads the
        // dimensions, parses the intent and loads users before any view is bound, because the
        // adapters, the saved-state lookup and the status text all read the users list filled
        // here.
        this.activity = activity;

        itemHeight = activity.getResources().getDimension(android.arch.lifecycle.f.a_2.bQ);
        listItemHeight = activity.getResources().getDimension(android.arch.lifecycle.f.a_2.ck);
        headerHeight = activity.getResources().getDimension(android.arch.lifecycle.f.a_2.ce);
        footerHeight = activity.getResources().getDimension(android.arch.lifecycle.f.a_2.dk);
        paddingHeight = activity.getResources().getDimension(android.arch.lifecycle.f.a_2.ch);
        dividerStart = activity.getResources().getDimension(android.arch.lifecycle.f.a_2.cf);
        dividerEnd = activity.getResources().getDimension(android.arch.lifecycle.f.a_2.cg);

        avatarLoader = thumbnailLoader.createLoader(activity);

        // jid selects whose locations are loaded from liveLocationManager. A target extra is
        // preferred by findTargetLatLng. A finalLocation switches the screen to one fixed location
        // with no live listeners.
        jid = activity.getIntent().getStringExtra("jid");
        targetJid = activity.getIntent().getStringExtra("target");
        finalLocation = (UserLocation) activity.getIntent().getSerializableExtra("finalLocation");
        locationEnabled = locationTracker.isEnabled();

        loadUsers();

        userList = (RecyclerView) activity.findViewById(AppBarLayout$1.xN);
        bottomSheet = activity.findViewById(AppBarLayout$1.kV);
        dragIndicator = (DragBottomSheetIndicator) activity.findViewById(AppBarLayout$1.gt);
        contentView = activity.findViewById(AppBarLayout$1.lK);
        bottomSheetContainer = activity.findViewById(AppBarLayout$1.kW);

        // The contact list sheet is optional in the layout. When present it starts hidden, and
        // updateBottomSheet later shows and sizes it. Its behaviour reads selectedUsersBehavior,
        // so this branch expects the selected users sheet to be present too.
        if (bottomSheet != null) {
            bottomSheet.setVisibility(View.GONE);
            bottomSheetContainer.setVisibility(View.GONE);
            dragIndicator.setVisibility(View.GONE);

            // The user list only takes touches while the selected users sheet is hidden.
            bottomSheetBehavior = new BottomSheetBehavior<View>()
            {
                @Override
                public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
                    return selectedUsersBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN && super.onInterceptTouchEvent(parent, child, event);
                }
            };

            ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams()).setBehavior(bottomSheetBehavior);
            // The sheet stays non-hideable except when the selected panel needs it out of the way.
            // The selected sheet callback and updateSelectedHeader make it hideable before hiding
            // it.
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
            {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // At or above the collapsed position, the offset grows with the slide toward
                    // the full height. Below it, the offset shrinks toward zero, and NaN is
                    // ignored. With a peek height of 200 and a height of 600, 0.5 gives 200 +
                    // 0.5 × 400 = 400, and -0.5 gives 200 - 100 = 100.
                    if (slideOffset >= 0) {
                        float visibleHeight = bottomSheet.getHeight() - bottomSheetBehavior.getPeekHeight();
                        float addHeight = slideOffset * visibleHeight;

                        setSheetOffset(LiveLocationMapBase.this, bottomSheetBehavior.getPeekHeight() + addHeight, false);
                    } else if (!Float.isNaN(slideOffset)) {
                        float visibleHeight = bottomSheetBehavior.getPeekHeight();
                        float addHeight = slideOffset * visibleHeight;

                        setSheetOffset(LiveLocationMapBase.this, bottomSheetBehavior.getPeekHeight() + addHeight, false);
                    }
                    dragIndicator.setOffset(slideOffset);
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // While the selected panel is expanded, the list is sent back to hidden
                    // whenever it reaches expanded or collapsed. Otherwise the map offset is set
                    // to the height the list has settled at.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        if (selectedUsersBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        } else {
                            float toAdd = bottomSheet.getHeight() - bottomSheetBehavior.getPeekHeight();
                            setSheetOffset(LiveLocationMapBase.this, bottomSheetBehavior.getPeekHeight() + toAdd, true);
                            bottomSheetBehavior.setHideable(false);
                            dragIndicator.setExpanded(true);
                        }
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        if (selectedUsersBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        } else {
                            bottomSheetBehavior.setHideable(false);
                            setSheetOffset(LiveLocationMapBase.this, bottomSheetBehavior.getPeekHeight(), true);
                            dragIndicator.setExpanded(false);
                        }
                    }
                    // Scrolling back to the first row on drag, settle and collapse keeps the top
                    // rows visible at peek height.
                    dragIndicator.setUpdating(newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING);
                    if (newState == BottomSheetBehavior.STATE_SETTLING || newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        userList.scrollToPosition(0);
                    }
                }
            });

            dragIndicatorContainer = activity.findViewById(AppBarLayout$1.gu);
            // Taps on the indicator or its container toggle the list between collapsed and
            // expanded. They act only while the indicator is visible and the selected panel is
            // hidden; states such as dragging are ignored.
            ClickListener indicatorListener = new ClickListener()
            {
                @Override
                public void onViewClick(View view) {
                    if (dragIndicator.getVisibility() != View.VISIBLE || selectedUsersBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        return;
                    }
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            };

            dragIndicator.setOnClickListener(indicatorListener);
            dragIndicatorContainer.setOnClickListener(indicatorListener);
        }

        headerView = activity.findViewById(AppBarLayout$1.tR);
        selectedCountText = (TextView) activity.findViewById(AppBarLayout$1.tQ);
        selectedUserList = (RecyclerView) activity.findViewById(AppBarLayout$1.tO);
        // The clear control drops the whole multi-user selection.
        activity.findViewById(AppBarLayout$1.tK).setOnClickListener(new ClickListener()
        {
            @Override
            public void onViewClick(View view) {
                clearSelectedUsers(LiveLocationMapBase.this);
            }
        });

        selectedUsersSheet = activity.findViewById(AppBarLayout$1.tP);
        selectedUsersPanel = activity.findViewById(AppBarLayout$1.kH);

        if (selectedUsersSheet != null) {
            selectedUsersBehavior = BottomSheetBehavior.from(selectedUsersSheet);

            selectedUsersBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
            {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // The offset grows with the sheet's full height. With a peek height of 100 and
                    // a sheet height of 400, a slide offset of 0.5 gives a bottom offset of 100 +
                    // 0.5 × 400 = 300.
                    float height = bottomSheet.getHeight();
                    float addHeight = slideOffset * height;

                    setBottomOffset(LiveLocationMapBase.this, selectedUsersBehavior.getPeekHeight() + addHeight, false);
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Clearing in this branch means that swiping the panel away also ends the
                    // multi-user selection, not just the panel.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        selectedUserList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                        setBottomOffset(LiveLocationMapBase.this, 0, true);
                        clearSelectedUsers(LiveLocationMapBase.this);
                    } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        // Hide the contact list so that the map is shown.
                        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                            // The list sheet is made hideable first, because otherwise it cannot
                            // reach STATE_HIDDEN.
                            bottomSheetBehavior.setHideable(true);
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        } else {
                            setSheetOffset(LiveLocationMapBase.this, 0, false);
                        }
                        // Bottom padding becomes the peek plus the whole panel height, so the
                        // panel does not cover the markers.
                        setBottomOffset(LiveLocationMapBase.this, selectedUsersBehavior.getPeekHeight() + bottomSheet.getHeight(), true);
                        updateOverlay();
                    }

                    // Any state reached with an empty selection falls back to clearSelectedUsers,
                    // which also hides the panel.
                    if (selectedUsers.isEmpty()) {
                        clearSelectedUsers(LiveLocationMapBase.this);
                    }
                }
            });
            selectedUsersBehavior.setSkipCollapsed(true);
            selectedUsersBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            // Without a bottom sheet, move the panel off screen once it has a height and nothing is selected.
            selectedUsersPanel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw() {
                    // The height is 0 until the first layout, so the listener keeps returning true
                    // and tries again on each pre-draw. It removes itself only once it can move
                    // the panel a full height down. If a selection already exists at that point,
                    // it stays registered.
                    int height = selectedUsersPanel.getHeight();
                    if (height > 0 && selectedUsers.isEmpty()) {
                        selectedUsersPanel.getViewTreeObserver().removeOnPreDrawListener(this);
                        selectedUsersPanel.setTranslationY(selectedUsersPanel.getHeight());
                    }
                    return true;
                }
            });
        }

        statusText = (TextView) activity.findViewById(AppBarLayout$1.vb);
        statusView = activity.findViewById(AppBarLayout$1.vi);

        dividerDrawable = ContextCompat.getDrawable(activity, android.arch.lifecycle.a_2.a_3.fb);
        RecyclerView.ItemDecoration dividerLine = new RecyclerView.ItemDecoration()
        {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
                // The first row spans the full width when the own location is not shown.
                int left = parent.getPaddingLeft() + (int) dividerStart;
                int right = parent.getWidth() - (int) dividerEnd - parent.getPaddingRight();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View view = parent.getChildAt(i);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // Each divider starts below its row's bottom margin and is as tall as the
                    // drawable's intrinsic height.
                    int top = view.getBottom() + params.bottomMargin;
                    int bottom = top + dividerDrawable.getIntrinsicHeight();

                    if (params.getViewAdapterPosition() != 0 || myLocation != null) {
                        dividerDrawable.setBounds(left, top, right, bottom);
                        dividerDrawable.draw(canvas);
                    } else {
                        dividerDrawable.setBounds(0, top, parent.getWidth(), bottom);
                        dividerDrawable.draw(canvas);
                    }
                }
            }
        };

        // Both adapters hold the live users and selectedUsers lists, so every change to those
        // lists must be followed by a notify call. Both lists share the same divider decoration.
        userAdapter = new LocationUserAdapter(users, false);
        userList.setLayoutManager(new LinearLayoutManager(activity));
        userList.setAdapter(userAdapter);
        userList.setHasFixedSize(true);
        userList.setOnCreateContextMenuListener(this);
        userList.addItemDecoration(dividerLine);

        selectedUsersAdapter = new LocationUserAdapter(selectedUsers, true);
        selectedUserList.setLayoutManager(new LinearLayoutManager(activity));
        selectedUserList.setAdapter(selectedUsersAdapter);
        selectedUserList.setHasFixedSize(true);
        selectedUserList.addItemDecoration(dividerLine);

        // Forced, so the sheet is sized for the users just loaded even when the count equals the
        // initial lastCount of 0.
        updateBottomSheet(true);

        messageObservable.registerObserver(messageListener);
        contactObservable.registerObserver(contactObserver);

        // Marker views are measured with unspecified specs and laid out at their natural size
        // once, so renderClusterBitmap can draw them without attaching them. The other-user
        // marker's size becomes markerWidth and markerHeight, which hit tests and clustering use.
        myMarkerView = View.inflate(activity, android.arch.lifecycle.o.ar, null);
        myMarkerThumbnail = (ContactLiveLocationThumbnail) myMarkerView.findViewById(AppBarLayout$1.dY);
        selfPlaceholderBitmap = placeholderFactory.create(android.arch.lifecycle.a_2.a_3.H, activity.getResources().getDimensionPixelSize(android.arch.lifecycle.f.a_2.cU), 0.0F);
        placeholderBitmap = placeholderFactory.create(android.arch.lifecycle.a_2.a_3.H, activity.getResources().getDimensionPixelSize(android.arch.lifecycle.f.a_2.cj), 0.0F);

        // Set up self avatar marker
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        myMarkerView.measure(measureSpec, measureSpec);
        int w = myMarkerView.getMeasuredWidth();
        int h = myMarkerView.getMeasuredHeight();
        myMarkerView.layout(0, 0, w, h);

        // Set up contact marker
        otherMarkerView = View.inflate(activity, android.arch.lifecycle.o.as, null);
        otherMarkerThumbnail = (ContactLiveLocationThumbnail) otherMarkerView.findViewById(AppBarLayout$1.dY);
        otherMarkerView.measure(measureSpec, measureSpec);
        markerWidth = otherMarkerView.getMeasuredWidth();
        markerHeight = otherMarkerView.getMeasuredHeight();
        otherMarkerView.layout(0, 0, markerWidth, markerHeight);

        // The selection is restored by matching saved jids against the freshly loaded users. Users
        // no longer in the list drop out of the selection.
        if (savedState != null) {
            followUser = savedState.getBoolean("map_follow_user", false);
            mapTouched = savedState.getBoolean("map_touched", false);

            String selectedJid = savedState.getString("selected_user_jid");
            if (!TextUtils.isEmpty(selectedJid)) {
                for (UserLocation user : users) {
                    if (user.jid.equals(selectedJid)) {
                        selectedUser = user;
                        break;
                    }
                }
            }

            ArrayList<String> selectedJids = savedState.getStringArrayList("selected_user_jids");
            if (selectedJids != null && !selectedJids.isEmpty()) {
                for (UserLocation user : users) {
                    if (selectedJids.contains(user.jid)) {
                        selectedUsers.add(user);
                    }
                }
                // A restored multi-selection is sorted again, and its header and panel size are
                // rebuilt as for a fresh selection.
                Collections.sort(selectedUsers, new UserDistanceComparator(account, contactStore, contactNames));
                selectedUsersAdapter.notifyDataSetChanged();
                updateSelectedHeader();
            }
        }

        recenterButton = activity.findViewById(AppBarLayout$1.zp);
        // Recentering drops any selection and both map flags, hides the button itself, and asks
        // the subclass to redraw the overlay.
        recenterButton.setOnClickListener(new ClickListener()
        {
            @Override
            public void onViewClick(View view) {
                clearSelection();
                mapTouched = false;
                followUser = false;
                recenterButton.setVisibility(View.GONE);
                updateOverlay();
            }
        });
        // The button shows only after the map was touched, and not for a fixed finalLocation.
        recenterButton.setVisibility(mapTouched && finalLocation == null ? View.VISIBLE : View.GONE);

        // The clusterer gets the same comparator that orders the selected list, plus the measured
        // marker size.
        clusterer = new ClusterManager(new UserDistanceComparator(account, contactStore, contactNames), markerWidth, markerHeight, locationHelper);
    }

    /**
     * Writes the keys that setup reads back. Selections are stored as jids because the
     * UserLocation objects are reloaded after recreation, and an absent key means nothing was
     * selected.
     */
    public final void saveState(Bundle bundle)
    {
        bundle.putBoolean("map_follow_user", followUser);
        bundle.putBoolean("map_touched", mapTouched);
        if (selectedUser != null) {
            bundle.putString("selected_user_jid", selectedUser.jid);
        }

        if (!selectedUsers.isEmpty()) {
            ArrayList<String> selectedJids = new ArrayList<>(selectedUsers.size());
            for (UserLocation user : selectedUsers) {
                selectedJids.add(user.jid);
            }
            bundle.putStringArrayList("selected_user_jids", selectedJids);
        }
    }

    final void setPendingCluster(MarkerCluster newCluster, float zoom) {
        // The users are copied at tap time. Matching later by jid set lets the selection survive
        // the cluster objects being rebuilt at the new zoom.
        pendingClusterSelection = new LocationCluster(newCluster.users, zoom);
    }

    /**
     * Highlights the cluster first. A one-user cluster turns into a single-user selection through
     * selectUser. A larger cluster replaces selectedUsers with its members, sorted by the contact
     * comparator. refreshClusters passes false for refresh, because it is already part of a
     * refresh.
     */
    final void selectCluster(MarkerCluster cluster, boolean refresh) {
        rebuildClusters(cluster);

        if (cluster.users.size() == 1) {
            selectUser(this, cluster.users.get(0));
            return;
        }

        selectedUser = null;

        selectedUsers.clear();
        selectedUsers.addAll(cluster.users);
        Collections.sort(selectedUsers, new UserDistanceComparator(account, contactStore, contactNames));
        selectedUsersAdapter.notifyDataSetChanged();

        updateSelectedHeader();

        if (refresh) {
            refreshUi();
        }
    }

    /**
     * In live mode only users updated within the last 24 h (86,400,000 ms) are kept, plus the
     * current account at any age; a fix 25 h old is left off the map. With finalLocation the
     * clusterer output is replaced by a single cluster whose state is 1 while a user is selected
     * and 0 otherwise.
     */
    final void refreshClusters(MapProjection projection) {
        List<UserLocation> locations;
        if (finalLocation != null) {
            locations = Collections.singletonList(finalLocation);
        } else {
            long now = clock.now();
            locations = new ArrayList<>();
            for (UserLocation user : users) {
                if (user != null && (user.timestamp + 24 * 3600 * 1000 > now || account.isMe(user.jid))) {
                    locations.add(user);
                }
            }
        }

        List<MarkerCluster> newClusters = clusterer.cluster(locations, projection, selectedUser);

        // The nested selectCluster and clearSelection calls lock clusters again. Java monitors are
        // reentrant, so the same thread can take the lock a second time.
        synchronized (clusters) {
            clusters.clear();
            clusters.addAll(newClusters);

            if (finalLocation != null) {
                clusters.clear();
                clusters.add(new MarkerCluster(finalLocation, selectedUser != null ? 1 : 0));
            } else if (!selectedUsers.isEmpty()) {
                // Keep the selection on the cluster that shares the most selected users.
                MarkerCluster bestMatch = null;
                // Starting at 1 means a cluster must share at least two selected users to keep the
                // selection. With {A, B, C} selected, a new cluster {A, B, D} matches with 2. If
                // each selected user lands in a different cluster, no count exceeds 1 and the
                // selection is cleared.
                int bestMatchCount = 1;
                for (MarkerCluster newCluster : clusters) {
                    List<UserLocation> intersection = new ArrayList<>(selectedUsers);
                    intersection.retainAll(newCluster.users);
                    if (intersection.size() > bestMatchCount) {
                        bestMatchCount = intersection.size();
                        bestMatch = newCluster;
                    }
                }

                if (bestMatch != null) {
                    selectCluster(bestMatch, false);
                } else {
                    clearSelection();
                }
            } else if (selectedUser != null) {
                // A single selected user is highlighted again on whichever new cluster has that
                // user as its primary.
                selectClusterOf(selectedUser);
            }
        }
    }

    // Sort and join jid strings to get a key so we can tell when they change.
    private static String sortedJidKey(List<UserLocation> locations) {
        // The key ignores order: [b, a] and [a, b] both give "a|b".
        List<String> jids = new ArrayList<>();
        for (UserLocation location : locations) {
            jids.add(location.jid);
        }

        Collections.sort(jids);
        return TextUtils.join("|", jids);
    }

    /**
     * A null newZoom applies the pending selection whatever the zoom. Otherwise it waits until the
     * camera is within 0.05 of the tapped zoom. A selection pending at 14.0 applies at 14.03; at
     * 14.1 it stays pending.
     */
    final void applyPendingCluster(Float newZoom) {
        if (pendingClusterSelection == null) {
            return;
        }

        if (newZoom != null && Math.abs(pendingClusterSelection.zoom - newZoom) > 0.05) {
            return;
        }

        String jidKey = sortedJidKey(pendingClusterSelection.users);
        // The pending selection is cleared before the search, so once the zoom matches there is
        // exactly one attempt. If no rebuilt cluster has the same jids, the selection is dropped.
        pendingClusterSelection = null;
        for (MarkerCluster newCluster : clusters) {
            if (jidKey.equals(sortedJidKey(newCluster.users))) {
                selectCluster(newCluster, false);
                return;
            }
        }
    }

    @Override
    public void onSharingStateChanged(boolean enabled) {
        // Only a switch to enabled is handled: it resubscribes and restarts the refresh timer.
        // Disabling does nothing here.
        if (enabled) {
            startLocationUpdates();
        }
    }

    // Allow activity to forward this to the presenter.
    final boolean handleActivityResult(int requestCode, int resultCode) {
        // Returns true when the request code is consumed. Code 34 shares the location only on
        // RESULT_OK and otherwise falls through to false. Code 100 is always consumed, and a
        // result of 1000 replaces this screen with the conversation for jid.
        if (requestCode == 34) {
            if (resultCode == Activity.RESULT_OK) {
                locationHelper.shareLocation(activity, jid);
                return true;
            }
        } else if (requestCode == 100) {
            if (resultCode == 1000) {
                activity.startActivity(Conversation.createIntent(activity, jid));
                activity.finish();
            }
            return true;
        }

        return false;
    }

    public final boolean onContextItemSelected(MenuItem item) {
        // The item is consumed even when no contact is pending. The item ids match those added in
        // onCreateContextMenu: 1 opens the conversation, 0 shows contact info but only while a
        // user is selected, and 2 and 3 start calls that differ only in the last flag.
        if (contextMenuContact == null) {
            return true;
        }
        switch (item.getItemId()) {
            case 0:
                if (selectedUser != null) {
                    ContactInfo.show(contextMenuContact, activity);
                }
                break;
            case 1:
                activity.startActivity(Conversation.createIntent(activity, contextMenuContact));
                break;
            case 2:
                contactActions.startCall(contextMenuContact, activity, 19, false, false);
                break;
            case 3:
                contactActions.startCall(contextMenuContact, activity, 19, false, true);
                break;
            default:
                break;
        }
        contextMenuContact = null;
        return true;
    }

    // context menu for contact selected from list
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Every label carries the contact's short name. With video calls enabled, two call items
        // (ids 2 and 3) are added; otherwise only id 2 is added, with a different label.
        if (contextMenuContact == null) {
            return;
        }
        String name = contactNames.getShortName(contextMenuContact);
        menu.add(0, 1, 0, strings.getString(b_2$5.qH, new Object[]{name}));
        menu.add(0, 0, 0, strings.getString(b_2$5.Jc, new Object[]{name}));
        if (CallHelper.videoCallsEnabled()) {
            menu.add(0, 2, 0, strings.getString(b_2$5.JG, new Object[]{name}));
            menu.add(0, 3, 0, strings.getString(b_2$5.IM, new Object[]{name}));
        } else {
            menu.add(0, 2, 0, strings.getString(b_2$5.bl, new Object[]{name}));
        }
    }

    /**
     * Returns false when the bounds span more than 80° of latitude or more than 90° of longitude.
     * A negative longitude delta means the box crosses ±180°, so 360 is added. For example,
     * southwest 170 and northeast -170 give -340 + 360 = 20, which passes.
     */
    public static boolean isWithinViewport(LatLngBounds bounds) {
        if (bounds.northeast.latitude - bounds.southwest.latitude > 80) {
            return false;
        }

        double lngDelta = bounds.northeast.longitude - bounds.southwest.longitude;
        double lngSpan = lngDelta < 0 ? lngDelta + 360 : lngDelta;
        return lngSpan <= 90;
    }

    /**
     * Renders a marker into a new ARGB_8888 bitmap by rebinding one of the shared marker views and
     * drawing it. Each call overwrites whatever the previous call set. State 1 uses the other-user
     * view at full opacity. Any other state uses the own view, dimmed to 0.3 alpha for state 2.
     */
    final Bitmap renderClusterBitmap(MarkerCluster cluster) {
        List<Bitmap> thumbs = new ArrayList<>();
        ContactLiveLocationThumbnail thumbnail;
        View markerView;
        boolean fromDefault;

        if (cluster.state == 1) {
            thumbnail = otherMarkerThumbnail;
            markerView = otherMarkerView;

            // A single member gets its own photo at the marker size and corner radius; if none
            // loads, the default placeholder is used and greyed. A group shows up to 4 photos with
            // no radius. For 6 members that is 4 images with a stack size of 6, and missing photos
            // fall back to the shared placeholder without greying.
            if (cluster.users.size() == 1) {
                Contact contact = contactStore.getContact(cluster.users.get(0).jid);
                Bitmap thumb = thumbnailLoader.loadBitmap(contact, activity.getResources().getDimensionPixelSize(android.arch.lifecycle.f.a_2.cj), activity.getResources().getDimension(android.arch.lifecycle.f.a_2.ci), true);
                if (thumb == null) {
                    thumb = placeholderFactory.getDefault(contact);
                    fromDefault = true;
                } else {
                    fromDefault = false;
                }
                thumbs.add(thumb);
            } else {
                int maxSize = Math.min(cluster.users.size(), 4);
                for (int j = 0; j < maxSize; j++) {
                    Contact clusterContact = contactStore.getContact(cluster.users.get(j).jid);
                    Bitmap clusterThumb = thumbnailLoader.loadBitmap(clusterContact, activity.getResources().getDimensionPixelSize(android.arch.lifecycle.f.a_2.cj), 0.0F, true);
                    if (clusterThumb == null) {
                        clusterThumb = placeholderBitmap;
                    }
                    thumbs.add(clusterThumb);
                }
                fromDefault = false;
            }
            thumbnail.setAlpha(1f);
        } else {
            thumbnail = myMarkerThumbnail;
            markerView = myMarkerView;
            if (cluster.users.size() == 1) {
                Contact contact = contactStore.getContact(cluster.users.get(0).jid);
                Bitmap avatar = thumbnailLoader.loadBitmap(contact, activity.getResources().getDimensionPixelSize(android.arch.lifecycle.f.a_2.cU), activity.getResources().getDimension(android.arch.lifecycle.f.a_2.cT), true);
                if (avatar == null) {
                    avatar = placeholderFactory.getDefault(contact);
                    fromDefault = true;
                } else {
                    fromDefault = false;
                }
                thumbs.add(avatar);
            } else {
                int maxSize = Math.min(cluster.users.size(), 4);
                for (int j = 0; j < maxSize; j++) {
                    Contact clusterContact = contactStore.getContact(cluster.users.get(j).jid);
                    Bitmap clusterAvatar = thumbnailLoader.loadBitmap(clusterContact, activity.getResources().getDimensionPixelSize(android.arch.lifecycle.f.a_2.cU), 0.0F, true);
                    if (clusterAvatar == null) {
                        clusterAvatar = selfPlaceholderBitmap;
                    }
                    thumbs.add(clusterAvatar);
                }
                fromDefault = false;
            }

            if (cluster.state == 2) {
                thumbnail.setAlpha(0.3f);
            } else {
                thumbnail.setAlpha(1f);
            }
        }

        // A single image is used as is; two to four images are merged by ContactPhotos.combine.
        thumbnail.setImageBitmap(thumbs.size() == 1 ? thumbs.get(0) : ContactPhotos.combine(thumbs, 0.0F));
        // Status 0 and 1 pick a glow colour and status 2 removes it. Any other value keeps the
        // glow left on the shared thumbnail by the previous render.
        switch (cluster.status) {
            case 0:
                thumbnail.setGlowColor(ContextCompat.getColor(activity, Colors.locationOngoing));
                break;
            case 1:
                thumbnail.setGlowColor(ContextCompat.getColor(activity, Colors.locationRestarting));
                break;
            case 2:
                thumbnail.setGlowColor(0);
                break;
            default:
                break;
        }
        thumbnail.setGreyOverlay(fromDefault);
        thumbnail.setStackSize(cluster.users.size());

        // The marker views were laid out in setup, so getWidth and getHeight return their measured
        // size here.
        Bitmap bitmap = Bitmap.createBitmap(markerView.getWidth(), markerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerView.draw(canvas);
        return bitmap;
    }

    /**
     * Only clusters with more than one member count. A user shown as a lone marker yields null,
     * and so does a null user.
     */
    final MarkerCluster clusterContaining(UserLocation user) {
        if (user == null) {
            return null;
        }

        for (MarkerCluster cluster : clusters) {
            if (cluster.users.size() > 1 && cluster.users.contains(user)) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * Sizes the list sheet from the user count. With itemHeight 100, header 40 and padding 10, and
     * the own location shown, 3 users give a peek of 1.5 × 100 + 50 = 200 and an expansion of up
     * to 3 × 100 + 50 = 350. The expansion is capped at a dimension limit and at half the screen.
     * With neither an own nor a final location, the footer height and a second padding are added.
     */
    final void updateBottomSheet(boolean force) {
        int userCount = users.size();

        // bottom sheet behavior not added
        if (bottomSheet == null) {
            return;
        }

        // Unforced calls do nothing when the count has not changed since the last pass.
        if (!force && userCount == lastCount) {
            return;
        }

        boolean moreThanTwo = userCount > 2;
        float visibleCount = moreThanTwo ? 1.5F : userCount;
        int padding = (int) (paddingHeight + (moreThanTwo ? headerHeight : 0) + (myLocation == null && finalLocation == null ? footerHeight + paddingHeight : 0));
        int peekHeight = (int) (visibleCount * itemHeight + padding);
        int expandedHeight = peekHeight;
        boolean visible = userCount != 0;

        if (moreThanTwo) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int height = metrics.heightPixels;
            float maxHeight = Math.min(activity.getResources().getDimension(android.arch.lifecycle.f.a_2.cl), height / 2);
            expandedHeight = (int) Math.min(itemHeight * users.size() + padding, maxHeight);
        }

        boolean showAll = userCount <= 2;
        boolean grewPastTwo = userCount > 2 && lastCount <= 2;
        float extraHeight = expandedHeight - peekHeight;

        // While the status bar shows with more than two users, the indicator keeps its space as
        // INVISIBLE. Its clickable container is removed.
        if (statusView.getVisibility() == View.VISIBLE) {
            dragIndicator.setVisibility(moreThanTwo ? View.INVISIBLE : View.GONE);
            dragIndicatorContainer.setVisibility(View.GONE);
        } else {
            dragIndicator.setVisibility(moreThanTwo ? View.VISIBLE : View.GONE);
            dragIndicatorContainer.setVisibility(moreThanTwo ? View.VISIBLE : View.GONE);
        }

        if (visible) {
            bottomSheet.setVisibility(View.VISIBLE);
            bottomSheetContainer.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setPeekHeight(peekHeight);

            // Growing from two or fewer users to more starts the sheet collapsed, and two or fewer
            // users are set expanded. Otherwise the current expanded or collapsed state is kept
            // and only the offset is refreshed.
            if (grewPastTwo) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                setSheetOffset(this, peekHeight, false);
            } else if (showAll) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                setSheetOffset(this, peekHeight + extraHeight, false);
            } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                setSheetOffset(this, expandedHeight, false);
            } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                setSheetOffset(this, peekHeight, false);
            }

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            // The sheet's layout height is the expanded height, which equals the peek when two or
            // fewer users are listed.
            layoutParams.height = expandedHeight;
        } else {
            // With no users, the sheet and its container leave the layout and the map offset drops
            // to 0.
            bottomSheet.setVisibility(View.GONE);
            bottomSheetContainer.setVisibility(View.GONE);
            setSheetOffset(this, 0, false);
        }

        lastCount = userCount;
    }

    /**
     * Replaces every cluster with a fresh MarkerCluster that carries a selection state. With no
     * selection all clusters get state 0; otherwise the matching instance gets 1 and the rest get
     * 2. Matching is by identity, so an instance missing from the list leaves every cluster at 2
     * and selectedCluster unchanged.
     */
    private void rebuildClusters(MarkerCluster newSelectedCluster) {
        List<MarkerCluster> newClusters = new ArrayList<>();
        synchronized (clusters) {
            if (newSelectedCluster == null) {
                selectedCluster = null;
                for (MarkerCluster cluster : clusters) {
                    newClusters.add(new MarkerCluster(cluster.users, 0, locationHelper));
                }
            } else {
                for (MarkerCluster cluster : clusters) {
                    if (cluster == newSelectedCluster) {
                        newClusters.add(new MarkerCluster(cluster.users, 1, locationHelper));
                        selectedCluster = cluster;
                    } else {
                        newClusters.add(new MarkerCluster(cluster.users, 2, locationHelper));
                    }
                }
            }

            clusters.clear();
            clusters.addAll(newClusters);
            clusterDirty = false;
        }
    }

    /**
     * Stores the selected panel's offset and pads the map by the larger of it and topOffset. For
     * example, top 300 and bottom 500 apply 500.
     */
    public static void setBottomOffset(LiveLocationMapBase map, float offset, boolean animatedMapUpdate) {
        map.bottomOffset = offset;
        map.applyOffset(Math.max(map.topOffset, offset), animatedMapUpdate);
    }

    /**
     * Clears any multi-user selection and cluster states first, then highlights the cluster whose
     * primary is this user. It then records the selection, lets the subclass react, and collapses
     * the contact list when one exists.
     */
    public static void selectUser(LiveLocationMapBase map, UserLocation user) {
        map.selectedUser = null;
        clearSelectedUsers(map);
        map.selectClusterOf(user);
        map.selectedUser = user;
        map.onUserSelected(user);
        if (map.bottomSheetBehavior != null) {
            map.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Drops every form of selection, including a pending cluster tap. It resets all clusters to
     * state 0 and rebinds the list.
     */
    void clearSelection() {
        selectedUser = null;
        pendingClusterSelection = null;
        rebuildClusters(null);
        clearSelectedUsers(this);
        userAdapter.notifyDataSetChanged();
    }

    // Select whatever cluster has this user as its main location.
    private void selectClusterOf(UserLocation user) {
        // Compares each cluster's primary by identity. A null user, or a user who is no cluster's
        // primary, leads to rebuildClusters(null), which leaves every cluster unselected.
        MarkerCluster newSelectedCluster = null;
        if (user != null) {
            for (MarkerCluster cluster : clusters) {
                if (cluster.primary == user) {
                    newSelectedCluster = cluster;
                    break;
                }
            }
            rebuildClusters(newSelectedCluster);
            return;
        }
        rebuildClusters(newSelectedCluster);
    }

    /**
     * Undoes the registrations made in setup and also destroys the avatar loader, so rows must not
     * be bound after this.
     */
    public final void unregisterListeners() {
        avatarLoader.destroy();
        contactObservable.unregisterObserver(contactObserver);
        messageObservable.unregisterObserver(messageListener);
    }

    /**
     * The map is locked because both the manager listener and onLocationChanged write
     * pendingUpdates. Each call posts pendingFlush again, 3 s out. Handler.postDelayed queues
     * duplicates, so a burst of updates leads to several flushes.
     */
    public static void addPendingUpdate(LiveLocationMapBase map, UserLocation user) {
        synchronized (map.pendingUpdates) {
            map.pendingUpdates.put(user.jid, user);
        }
        map.handler.postDelayed(map.pendingFlush, 3000L);
    }

    /**
     * Undoes start: it drops listeners, timers, pending flushes, device updates and the provider
     * receiver. unregisterReceiver throws when the receiver is not registered, so each release
     * must follow a start. An unsubscribe is sent only when jid is not among the sharing chats.
     */
    public final void release() {
        sharingStateNotifier.unregister(this);
        statusSuppressUntil = 0L;
        handler.removeCallbacks(refreshRunnable);
        // The lock is held so the active and sharing sets are read and changed together.
        synchronized (locationSubscriptions.lock) {
            locationSubscriptions.activeChats.remove(jid);
            if (!locationSubscriptions.sharingChats.contains(jid)) {
                locationSubscriptions.sender.send(new UnsubscribeRequest(jid, null));
            }
        }
        handler.removeCallbacks(statusUpdater);
        handler.removeCallbacks(pendingFlush);
        locationTracker.removeUpdates(this);
        lastLocation = null;
        activity.unregisterReceiver(providerReceiver);
        liveLocationManager.removeListener(locationUpdateListener);
        liveLocationManager.removeListener(sharingListener);
    }

    // Refresh the permission state and register listeners.
    public final void start() {
        // Live listeners and the subscription are set up only when no finalLocation was given.
        // While the user shares in jid, device updates are requested here with the same arguments
        // loadUsers uses.
        locationEnabled = locationTracker.isEnabled();
        hasLocationPermission = permissionChecker.hasLocationPermission();

        if (finalLocation == null) {
            liveLocationManager.addListener(sharingListener);
            liveLocationManager.addListener(locationUpdateListener);
            startLocationUpdates();
        }

        refreshUi();
        ActivityCompat.invalidateOptionsMenu(activity);
        activity.registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        if (liveLocationManager.isSharing(jid)) {
            locationTracker.requestUpdates(3, 5000L, 1000L, this);
        }
        sharingStateNotifier.register(this);
    }

    public final void refreshUi() {
        // The refresh is not done inline; a RefreshTask is posted through executor.
        executor.post(new RefreshTask(this));
    }

    /**
     * In fixed mode the list holds only finalLocation, and own tracking stops. In live mode the
     * list is rebuilt from liveLocationManager. While the user shares, the own entry is created
     * once, seeded from the tracker's last fix, and put first; later reloads reuse the same
     * object, so each fix keeps updating it.
     */
    final void loadUsers() {
        if (finalLocation != null) {
            users.clear();
            users.add(finalLocation);
            myLocation = null;
            lastLocation = null;
            locationTracker.removeUpdates(this);
            return;
        }

        users.clear();
        users.addAll(liveLocationManager.getLocations(jid));
        if (liveLocationManager.isSharing(jid)) {
            if (myLocation == null) {
                myLocation = new UserLocation(Checks.checkNotNull(account.getMe()).jid);
                Location location = locationTracker.getLastLocation();
                if (location != null) {
                    myLocation.latitude = location.getLatitude();
                    myLocation.longitude = location.getLongitude();
                    myLocation.timestamp = location.getTime();
                    myLocation.speed = location.getSpeed();
                    // Accuracy and bearing are truncated to ints, so an accuracy of 12.7 becomes
                    // 12.
                    myLocation.accuracy = (int) location.getAccuracy();
                    myLocation.bearing = (int) location.getBearing();
                }
                locationTracker.requestUpdates(3, 5000L, 1000L, this);
            }
            users.add(0, myLocation);
        } else {
            myLocation = null;
            lastLocation = null;
            locationTracker.removeUpdates(this);
        }
    }

    /**
     * Picks one message by priority: missing permission while sharing, location off while sharing,
     * newly joined users, then no users. Otherwise the bar is hidden with an animation. Nothing
     * happens during a joined-message hold.
     */
    public final void updateStatusText() {
        if (statusSuppressUntil > System.currentTimeMillis()) {
            return;
        }

        statusText.setOnClickListener(null);
        if (liveLocationManager.isSharing(jid) && !hasLocationPermission) {
            statusText.setText(strings.getString(b_2$5.pK));
            statusText.setOnClickListener(new ClickListener()
            {
                @Override
                public void onViewClick(View view) {
                    if (!hasLocationPermission) {
                        activity.startActivityForResult(new Intent(activity, RequestPermissionActivity.class)
                                .putExtra("drawable_id", android.arch.lifecycle.a_2.a_3.gt)
                                .putExtra("permissions", LocationSharingHelper.PERMISSIONS)
                                .putExtra("perm_denial_message_id", b_2$5.vV)
                                .putExtra("message_id", b_2$5.vW), 35);
                    }
                }
            });
            showStatusBar();
            return;
        }
        // location permission granted, but location is turned off
        if (liveLocationManager.isSharing(jid) && !locationEnabled) {
            statusText.setText(strings.getString(b_2$5.pK));
            statusText.setOnClickListener(new ClickListener()
            {
                @Override
                public void onViewClick(View v)
                {
                    UiHelper.showDialog(activity, 2);
                }
            });
            showStatusBar();
            return;
        }

        // a new contact joined
        if (!joinedJids.isEmpty()) {
            // The set is copied and cleared under its lock, so joins that arrive during this call
            // stay for the next message. One known contact gives a named message. Several joins,
            // or an unknown one, give a plural count; for example, 3 joins format the plural
            // string with 3.
            List<String> newJids;
            synchronized (joinedJids) {
                newJids = new ArrayList<>(joinedJids);
                joinedJids.clear();
            }

            int newSize = newJids.size();
            Contact contact = null;
            if (newSize == 1) {
                contact = contactStore.findContact(newJids.get(0));
            }

            if (contact != null) {
                String name = contactNames.getFirstName(contact);
                statusText.setText(strings.getString(b_2$5.pU, new Object[]{name}));
            } else {
                statusText.setText(strings.getQuantityString(UiHelper.usersJoinedPlural, newSize, new Object[]{newSize}));
            }
            // The joined message is held for 3 s. statusUpdater then runs this method again to
            // pick the next message.
            statusSuppressUntil = System.currentTimeMillis() + 3000L;

            handler.postDelayed(statusUpdater, 3000L);
            showStatusBar();
            return;
        }

        if (users.isEmpty()) {
            statusText.setText(strings.getString(b_2$5.pN));
            showStatusBar();
            return;
        }

        boolean moreThanTwo = users.size() > 2;
        // A visible bar is hidden by animation, and HideAfterAnimationListener sets it to GONE
        // when the animation ends.
        if (statusView.getVisibility() == View.VISIBLE) {
            statusView.setVisibility(View.VISIBLE);
            Animation hide = AnimationUtils.loadAnimation(activity, Anims.StatusBar.hide);
            hide.setAnimationListener(new HideAfterAnimationListener(this));
            statusView.startAnimation(hide);
        }

        if (dragIndicator != null) {
            dragIndicator.setVisibility(moreThanTwo ? View.VISIBLE : View.GONE);
            dragIndicatorContainer.setVisibility(moreThanTwo ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the target's position only when its timestamp is non-zero. Otherwise it falls back to
     * the tracker's last fix, and returns null when neither exists.
     */
    final LatLng findTargetLatLng() {
        // Prefer the target user's location when one was passed in.
        if (!TextUtils.isEmpty(targetJid)) {
            for (UserLocation user : users) {
                if (user != null && user.timestamp > 0L && user.jid.equals(targetJid)) {
                    return new LatLng(user.latitude, user.longitude);
                }
            }
        }

        Location lastLocation = locationTracker.getLastLocation();
        if (lastLocation != null) {
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        return null;
    }

    /**
     * Subscribes with the second flag set to true and restarts the periodic refresh timer. Only a
     * positive interval from the result replaces refreshInterval, and the UI is refreshed when the
     * result arrives.
     */
    private void startLocationUpdates() {
        LiveLocationRequest request = new LiveLocationRequest(jid, true)
        {
            @Override
            public final void onResult(int interval)
            {
                super.onResult(interval);
                if (interval > 0) {
                    refreshInterval = interval;
                }
                LiveLocationMapBase.this.refreshUi();
            }
        };
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, refreshInterval);
        locationSubscriptions.subscribe(jid, request);
    }

    private void updateSelectedHeader() {
        String selectedText = strings.getQuantityString(UiHelper.selectedUsersPlural, selectedUsers.size(), new Object[]{selectedUsers.size()});
        selectedCountText.setText(selectedText);
        selectedUsersAdapter.notifyDataSetChanged();
        if (selectedUsersSheet != null) {
            // height for at most 4.5 rows, capped at half the screen
            DisplayMetrics metrics = new DisplayMetrics();
            // The list height is min(4.5, count) rows, capped at half the screen. With rows of 120
            // px, 3 users need 360 px; 10 users need 540 px, which a 1000 px screen caps at 500.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            final int desiredHeight = Math.min((int) (Math.min(4.5, selectedUsers.size()) * listItemHeight), height / 2);

            // The contact list is hidden so the selected panel has the bottom of the screen to
            // itself.
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            if (selectedUsersBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                selectedUserList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, desiredHeight));
                selectedUsersBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                // animate to the new height
                if (desiredHeight != selectedUserList.getHeight()) {
                    // The duration in ms equals the target height in dp: 360 px at density 2
                    // animates for 180 ms.
                    selectedUserList.clearAnimation();
                    HeightAnimation anim = new HeightAnimation(selectedUserList, desiredHeight);
                    anim.setDuration((int) (desiredHeight / activity.getResources().getDisplayMetrics().density));
                    setSheetOffset(this, bottomSheetBehavior.getPeekHeight(), false);
                    selectedUserList.startAnimation(anim);
                }
            }
        } else if (selectedUsersPanel.getTranslationY() != 0) {
            // Without the sheet, the panel slides up from one panel height below its resting
            // place. This is skipped when the panel is already at 0.
            selectedUsersPanel.clearAnimation();
            selectedUsersPanel.setTranslationY(selectedUsersPanel.getHeight());
            ViewCompat.animate(selectedUsersPanel).translationY(0.0F);
        }
    }

    /**
     * Empties the selection, resets the cluster states and returns the layout to the contact list.
     * The list sheet is collapsed and resized, and the selected panel is hidden or slid down.
     * Hiding the sheet fires its callback, which calls this method again with the list already
     * empty.
     */
    public static void clearSelectedUsers(LiveLocationMapBase map) {
        map.selectedUsers.clear();
        map.selectedUsersAdapter.notifyDataSetChanged();
        map.rebuildClusters(null);
        if (map.selectedUsersSheet != null) {
            map.selectedUserList.clearAnimation();
            map.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            map.updateBottomSheet(true);

            if (map.selectedUsersBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                map.selectedUsersBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                // Already hidden, so the sheet callback won't reset the offset.
                LiveLocationMapBase.setBottomOffset(map, 0, true);
            }
        } else {
            map.selectedUsersPanel.clearAnimation();
            ViewCompat.animate(map.selectedUsersPanel).translationY(map.selectedUsersPanel.getHeight());
        }
        map.updateOverlay();
    }

    /**
     * The show animation plays only when the bar was not already visible. With more than two users
     * the drag indicator then keeps its space, but its clickable container is removed.
     */
    private void showStatusBar() {
        if (statusView.getVisibility() != View.VISIBLE) {
            statusView.setVisibility(View.VISIBLE);
            statusView.startAnimation(AnimationUtils.loadAnimation(activity, Anims.StatusBar.show));
        }
        boolean moreThanTwo = users.size() > 2;
        if (dragIndicator != null) {
            dragIndicator.setVisibility(moreThanTwo ? View.INVISIBLE : View.GONE);
            dragIndicatorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fixes that isBetterLocation rejects are ignored, and lastLocation stays as it was. While the
     * own entry exists it is updated in place. The first fix after providers come back triggers a
     * full refresh; later fixes are batched through addPendingUpdate. While sharing without an own
     * entry, the fix only triggers a refresh.
     */
    @Override
    public void onLocationChanged(Location location) {
        // ignore locations that are not better than the last one
        if (!LocationSharingHelper.isBetterLocation(location, lastLocation)) {
            return;
        }
        lastLocation = location;

        if (myLocation != null) {
            myLocation.latitude = location.getLatitude();
            myLocation.longitude = location.getLongitude();
            myLocation.timestamp = location.getTime();
            myLocation.speed = location.getSpeed();
            myLocation.accuracy = (int) location.getAccuracy();
            myLocation.bearing = (int) location.getBearing();
            userAdapter.notifyDataSetChanged();

            if (pendingRefresh) {
                pendingRefresh = false;
                refreshUi();
                return;
            }
            addPendingUpdate(this, myLocation);
            return;
        }
        if (liveLocationManager.isSharing(jid)) {
            refreshUi();
        }
    }

    /**
     * Moves the content above the sheet up by the sheet offset and pads the map by the larger of
     * that offset and bottomOffset. When the drag indicator takes space, 20 dp are subtracted: 400
     * px at density 2 becomes 360. dragIndicator and contentView must already be set by setup.
     */
    public static void setSheetOffset(LiveLocationMapBase map, float offset, boolean updateCameraPos) {
        map.topOffset = offset;
        if (map.dragIndicator.getVisibility() != View.GONE) {
            map.topOffset -= map.activity.getResources().getDisplayMetrics().density * 20f;
        }
        float fitTopOffset = Math.max(map.topOffset, map.bottomOffset);
        map.contentView.setTranslationY(-map.topOffset);

        map.applyOffset(fitTopOffset, updateCameraPos);
    }

    /**
     * May return null, which findClusterAt treats as no hit.
     */
    abstract MapProjection getProjection();

    /**
     * Receives the combined padding from setSheetOffset and setBottomOffset; animated says whether
     * the camera change should animate.
     */
    abstract void applyOffset(float totalOffset, boolean animated);

    abstract void onClusterSelected(MarkerCluster cluster);

    public abstract void onUserSelected(UserLocation user);

    public abstract void updateOverlay();

    abstract void refreshMarkers();

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Animates a view's layout height while keeping the bottom map offset equal to that height
     * plus the header. The height changes linearly: from 200 to 400, an interpolated time of 0.5
     * gives 300.
     */
    final class HeightAnimation extends Animation
    {
        private final View targetView;
        private final int targetHeight;
        private final int startHeight;

        HeightAnimation(View view, int targetHeight) {
            this.targetView = view;
            this.targetHeight = targetHeight;
            startHeight = view.getHeight();
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
            LiveLocationMapBase.setBottomOffset(LiveLocationMapBase.this, newHeight + headerView.getHeight(), false);
        }

        @Override
        public final boolean willChangeBounds() {
            return true;
        }
    }

    // Shows the day and time of the final location.
    final class DateHeaderViewHolder extends BaseViewHolder
    {
        private final TextView dateText;

        DateHeaderViewHolder(View view) {
            super(view);

            dateText = (TextView) view.findViewById(AppBarLayout$1.le);
        }

        /**
         * Formats the final location's local time by its age in days. Ages 0 and 1 have their own
         * formats, 2 to 6 use the format for that weekday, and older times show a date.
         */
        @Override
        public final void bind(UserLocation user, Contact contact) {
            long time = clock.toLocalTime(user.timestamp);
            int days = TimeUtils.daysBetween(clock.now(), time);
            String text;
            if (days <= 6) {
                int formatId;
                if (days == 0) {
                    formatId = b_2$5.pF;
                } else if (days == 1) {
                    formatId = b_2$5.pI;
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.SUNDAY:
                            formatId = b_2$5.pD;
                            break;
                        case Calendar.MONDAY:
                            formatId = b_2$5.pB;
                            break;
                        case Calendar.TUESDAY:
                            formatId = b_2$5.pG;
                            break;
                        case Calendar.WEDNESDAY:
                            formatId = b_2$5.pH;
                            break;
                        case Calendar.THURSDAY:
                            formatId = b_2$5.pE;
                            break;
                        case Calendar.FRIDAY:
                            formatId = b_2$5.pA;
                            break;
                        case Calendar.SATURDAY:
                            formatId = b_2$5.pC;
                            break;
                        default:
                            formatId = 0;
                            break;
                    }
                }
                text = TimeUtils.formatDayAndTime(strings, strings.getString(formatId, new Object[]{TimeUtils.formatTime(strings, time)}), time);
            } else {
                text = strings.getString(b_2$5.pz, new Object[]{UiHelper.formatDate(strings, days, time)});
            }
            dateText.setText(text);
        }
    }

    final class FooterViewHolder extends BaseViewHolder
    {
        FooterViewHolder(View view) {
            super(view);

            // The row's clicks go to FooterClickListener; the adapter never binds any data to this
            // row.
            view.setOnClickListener(new FooterClickListener(this));
        }
    }

    /**
     * Row type for the selected users list (view type 2). The current account shows a fixed label
     * and the time left in sharing. Other users show their name and, when the contact shows a
     * nickname, the nickname prefixed with "~".
     */
    final class SelfLocationViewHolder extends BaseViewHolder
    {
        private Contact contact;
        private final TextEmojiLabel nameText;
        private final ImageView avatarView;
        private final TextEmojiLabel statusText;

        SelfLocationViewHolder(View view) {
            super(view);

            nameText = (TextEmojiLabel) view.findViewById(AppBarLayout$1.nY);
            avatarView = (ImageView) view.findViewById(AppBarLayout$1.W);
            statusText = (TextEmojiLabel) view.findViewById(AppBarLayout$1.rk);
        }

        @Override
        public final void bind(UserLocation user, Contact contact) {
            this.contact = contact;

            itemView.setOnClickListener(new SelectedUserRowClickListener(this, user));

            // Contact.equals against the account's own contact decides whether this row is the
            // current account.
            if (this.contact.equals(account.getMe())) {
                nameText.setText(strings.getString(b_2$5.LM));

                long sharingEnd = liveLocationManager.getSharingEnd(jid);
                long now = clock.now();
                String timeLeft = UiHelper.formatDuration(strings, sharingEnd - now);

                statusText.setText(timeLeft);
                statusText.setVisibility(View.VISIBLE);
            } else {
                nameText.setText(contactNames.getName(this.contact));

                if (this.contact.showsNickname()) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setEmojiText(this.contact.nickname != null ? ("~" + this.contact.nickname) : null, null);
                } else {
                    statusText.setVisibility(View.GONE);
                }
            }
            avatarLoader.display(this.contact, avatarView, true);
        }
    }

    /**
     * Row for the main list, used for both own (type 0) and other (type 1) users, each with its
     * own layout.
     */
    final class ContactLocationViewHolder extends BaseViewHolder
    {
        private Contact contact;
        private final TextEmojiLabel nameText;
        private final TextView timeText;
        private final TextView countdownText;
        private final ImageView avatarView;
        private final TextEmojiLabel statusText;

        ContactLocationViewHolder(View view) {
            super(view);

            nameText = (TextEmojiLabel) view.findViewById(AppBarLayout$1.nY);
            timeText = (TextView) view.findViewById(AppBarLayout$1.vb);
            countdownText = (TextView) view.findViewById(AppBarLayout$1.wY);
            avatarView = (ImageView) view.findViewById(AppBarLayout$1.W);
            statusText = (TextEmojiLabel) view.findViewById(AppBarLayout$1.rk);
        }

        @Override
        public final void bind(UserLocation user, Contact contact) {
            this.contact = contact;
            itemView.setOnClickListener(new UserRowClickListener(this, user));

            long now = clock.now();
            if (this.contact.equals(account.getMe())) {
                nameText.setText(strings.getString(b_2$5.LM));
                timeText.setOnClickListener(new ClickListener()
                {
                    @Override
                    public void onViewClick(View v) {
                        UiHelper.showDialog(activity, 0);
                    }
                });

                // A negative remaining time hides the countdown; zero still shows it.
                long remaining = liveLocationManager.getSharingEnd(jid) - now;
                if (remaining >= 0L) {
                    String timeLeft = UiHelper.formatDuration(strings, remaining);
                    countdownText.setText(timeLeft);
                    countdownText.setVisibility(View.VISIBLE);
                } else {
                    countdownText.setVisibility(View.GONE);
                }
            } else {
                nameText.setText(contactNames.getName(this.contact));

                String updatedText;
                long timeElapsed = now - user.timestamp;
                // An update less than a minute old uses a fixed string. An older one shows the
                // local time of the fix, so an update 90 s old shows its time.
                if (timeElapsed < 60 * 1000) {
                    updatedText = strings.getString(b_2$5.qb);
                } else {
                    updatedText = strings.getString(b_2$5.pL, new Object[]{TimeUtils.formatTime(strings, clock.toLocalTime(user.timestamp))});
                }
                timeText.setText(updatedText);
                if (this.contact.showsNickname()) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setEmojiText(this.contact.nickname != null ? ("~" + this.contact.nickname) : null, null);
                } else {
                    statusText.setVisibility(View.GONE);
                }
            }
            avatarLoader.display(this.contact, avatarView, true);
        }
    }

    /**
     * bind does nothing by default, which the footer relies on; onBindViewHolder skips the footer
     * row in any case.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder
    {
        BaseViewHolder(View view) {
            super(view);
        }

        /** The map whose list shows this row. */
        LiveLocationMapBase map() {
            return LiveLocationMapBase.this;
        }

        public void bind(UserLocation user, Contact contact) {
        }
    }

    /**
     * Adapts either users, for the main list, or selectedUsers, when isSelectedList is set. The
     * main list gets a leading footer-type row when neither an own nor a final location is
     * present, which shifts every user down by one.
     */
    final class LocationUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final List<UserLocation> items;
        private final boolean isSelectedList;

        // The list is referenced directly, not copied.
        LocationUserAdapter(List<UserLocation> items, boolean isSelectedList) {
            this.items = items;
            this.isSelectedList = isSelectedList;
        }

        /**
         * Three users while not sharing give four rows, row 0 being the extra one. The selected
         * list and fixed mode do not add it.
         */
        @Override
        public final int getItemCount() {
            // An extra first row is shown when the own location is absent.
            return items.size() + ((myLocation == null && finalLocation == null && !isSelectedList) ? 1 : 0);
        }

        /**
         * Every selected-list row is type 2 and the extra first row is type 3. Otherwise
         * finalLocation is type 4, the own entry type 0 and other users type 1, with the entries
         * compared by identity.
         */
        @Override
        public final int getItemViewType(int position) {
            if (isSelectedList) {
                return 2;
            }

            // The extra first row is shown when the own location is absent.
            if (myLocation == null && finalLocation == null) {
                if (position == 0) {
                    return 3;
                }

                position--;
            }

            if (items.get(position) == finalLocation) {
                return 4;
            } else if (items.get(position) == myLocation) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId;

            // Type 2 falls to the default layout. Types 0 and 1 both create a
            // ContactLocationViewHolder, each with its own layout.
            switch (viewType) {
                case 0:
                    layoutId = android.arch.lifecycle.o.dq;
                    break;
                case 1:
                    layoutId = android.arch.lifecycle.o.dr;
                    break;
                case 3:
                    layoutId = android.arch.lifecycle.o.dt;
                    break;
                case 4:
                    layoutId = android.arch.lifecycle.o.dp;
                    break;
                default:
                    layoutId = android.arch.lifecycle.o.ds;
                    break;
            }

            View view = LocaleInflater.inflate(strings, activity.getLayoutInflater(), layoutId, parent, false);

            switch (viewType) {
                case 2:
                    return new SelfLocationViewHolder(view);
                case 3:
                    return new FooterViewHolder(view);
                case 4:
                    return new DateHeaderViewHolder(view);
                default:
                    return new ContactLocationViewHolder(view);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseViewHolder viewHolder = (BaseViewHolder) holder;

            UserLocation user;
            // account for adjustments to list offset
            if (myLocation == null && finalLocation == null && !isSelectedList) {
                // Row 0 is the extra row and binds nothing, and row n maps to items[n - 1]. Rows
                // whose contact is not found are left unbound.
                if (position == 0) {
                    return;
                }
                user = items.get(position - 1);
            } else {
                user = items.get(position);
            }

            Contact contact = contactStore.findContact(user.jid);
            if (contact != null) {
                viewHolder.bind(user, contact);
            }
        }
    }

    /**
     * Orders users by their contacts through ContactComparator, not by their positions. A user
     * without a known contact sorts after one that has a contact; when the left user is unknown
     * the result is 1, whatever the right user is.
     */
    static final class UserDistanceComparator implements Comparator<UserLocation>
    {
        private ContactStore contactStore;
        private ContactComparator comparator;

        UserDistanceComparator(UserAccount account, ContactStore contactStore, ContactNames contactNames) {
            this.contactStore = contactStore;
            this.comparator = new ContactComparator(account, contactNames);
        }

        @Override
        public final int compare(UserLocation lhs, UserLocation rhs) {
            Contact lContact = contactStore.findContact(lhs.jid);
            if (lContact == null) {
                return 1;
            }
            Contact rContact = contactStore.findContact(rhs.jid);
            if (rContact == null) {
                return -1;
            }

            return comparator.compare(lContact, rContact);
        }
    }

    /**
     * The users are copied, so later changes to the source cluster's list do not alter the pending
     * selection.
     */
    static final class LocationCluster
    {
        final List<UserLocation> users = new ArrayList<>();
        final float zoom;

        LocationCluster(List<UserLocation> users, float zoom) {
            this.users.addAll(users);
            this.zoom = zoom;
        }
    }
}
