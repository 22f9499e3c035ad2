/*
 * Robolectric tests of the live location screen, LiveLocationActivity and its LiveLocationMap.
 * Most tests seed LiveLocationServer with positions through `open`, which builds the activity for
 * a chat jid. They then drive the main looper with `idle` and read the map's fields: user rows,
 * markers, clusters, bottom sheets and status bar. Own GPS fixes arrive through the shadowed
 * LocationManager via `fix`, and `at` registers a contact name for each user it builds. A few
 * tests call ClusterManager, LocationSharingHelper.isBetterLocation and
 * LiveLocationMapBase.isWithinViewport directly, without an activity.
 */
package com.velvolio.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout$1;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.velvolio.App;
import com.velvolio.ContactInfo;
import com.velvolio.Conversation;
import com.velvolio.UserAccount;
import com.velvolio.data.ContactStore;
import com.velvolio.data.MessageObservable;
import com.velvolio.location.markers.ClusterManager;
import com.velvolio.location.markers.MapProjection;
import com.velvolio.location.markers.MarkerCluster;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.UserLocation;
import com.velvolio.protocol.message.LiveLocationMessage;
import com.velvolio.server.LiveLocationServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Needed for the unchecked cast of an Object[] cell to List<String> in
 * statusBarShowsTheFirstStatusThatApplies.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class LiveLocationMapTest {

    /**
     * Set by each `open` (or directly in finalLocationShowsAloneWithDateHeader); `row`, `click`
     * and the assertions read whichever activity was built last.
     */
    ActivityController<LiveLocationActivity> controller;
    LiveLocationMap map;
    LocationManager locations;

    @Before
    public void setUp() {
        // Runs before each test: the own account id is stored before any activity is built, and
        // the permissions in LocationSharingHelper.PERMISSIONS are granted so the map starts with
        // location permission.
        App.getSettings().edit().putString("me_user", "15550100").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LocationSharingHelper.PERMISSIONS);
        locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Enables the GPS provider that `fix` reports its locations through.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static UserLocation at(String jid, double lat, double lng, long ago) {
        UserLocation user = new UserLocation(jid);
        user.latitude = lat;
        user.longitude = lng;
        user.timestamp = System.currentTimeMillis() - ago;
        String name = jid.substring(0, 1).toUpperCase() + jid.substring(1, jid.indexOf('@')) + " Example";
        ContactStore.getInstance().getContact(jid).contactInfo = name;
        return user;
    }

    /**
     * Advances the main looper's clock by `ms` and runs every task due by then; idle(0) runs only
     * what is already due, so delayed work such as batched updates stays pending.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Moves the looper 5 s on, then reports a GPS fix carrying only latitude, accuracy and the
     * given fix time, and runs what the delivery posted. The fix time is independent of the clock,
     * so callers decide how new one fix is against another.
     */
    static void fix(double lat, float accuracy, long time) {
        idle(5000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setAccuracy(accuracy);
        location.setTime(time);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        idle(0);
    }

    /**
     * Gives every user to the server for `chat` with the flag false (the `true` calls in
     * updatesArriveBatchedJoinsShowAndOwnFixesOnlyWhenBetter are the ones that raise a join
     * status), then builds and starts the activity for that jid, restoring from `saved` when it is
     * not null. The server keeps what it was given, so reopening a chat with no users still shows
     * the earlier ones.
     */
    LiveLocationMap open(String chat, Bundle saved, UserLocation... users) {
        for (UserLocation user : users) {
            LiveLocationServer.getInstance().give(chat, user, false);
        }
        controller = Robolectric.buildActivity(LiveLocationActivity.class, new Intent().putExtra("jid", chat));
        controller = saved == null ? controller.setup() : controller.setup(saved);
        idle(0);
        return map = controller.get().map;
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    String row(int row, int id) {
        return text(map.userList.getChildAt(row), id);
    }

    void click(int id) {
        controller.get().findViewById(id).performClick();
        idle(0);
    }

    List<String> jids(List<UserLocation> users) {
        List<String> jids = new ArrayList<>();
        for (UserLocation user : users) {
            jids.add(user.jid.substring(0, user.jid.indexOf('@')));
        }
        return jids;
    }

    @Test
    public void opensWithSharingUsersMarkersAndSizedSheet() {
        String chat = "m1@g.example.net";
        fix(48.85, 10, System.currentTimeMillis());
        // 600000 ms is ten minutes, so the remaining-time text checked on row 0 must read between
        // 09:50 and 10:00.
        LiveLocationManager.getInstance().startSharing(chat, 600000L);
        // Ana is 20 s old and Ben 300 s, and Ben's point is 0.0001 degrees from Ana's; the rows
        // list Ana first.
        open(chat, null, at("ana@s.example.net", 52.52, 13.40, 20000), at("ben@s.example.net", 52.5201, 13.4001, 300000));

        assertEquals("LM", row(0, AppBarLayout$1.nY));
        assertTrue(row(0, AppBarLayout$1.wY).matches("(09:5\\d|10:00)"));
        assertEquals("Ana Example", row(1, AppBarLayout$1.nY));
        assertEquals("qb", row(1, AppBarLayout$1.vb));
        assertTrue(row(2, AppBarLayout$1.vb).startsWith("pL "));
        // Ana and Ben share one marker, mine is far away.
        assertEquals(2, map.mapView.getMarkers().size());
        assertEquals(View.GONE, map.statusView.getVisibility());
        // Three users: 1.5 rows of 72 + padding 8 + header 40 peek; the list is capped at half the screen.
        assertEquals(156, map.bottomSheetBehavior.getPeekHeight());
        assertEquals(235, controller.get().findViewById(AppBarLayout$1.kV).getLayoutParams().height);
    }

    @Test
    public void updatesArriveBatchedJoinsShowAndOwnFixesOnlyWhenBetter() {
        String chat = "m2@g.example.net";
        open(chat, null, at("ana@s.example.net", 52.52, 13.40, 20000));
        // A newer position for the same user reaches the server, but after idle(0) the marker
        // still sits at 52.52 and moves to 52.60 only after 3 s of looper time, so updates are
        // applied in delayed batches rather than one by one.
        LiveLocationServer.getInstance().give(chat, at("ana@s.example.net", 52.60, 13.50, 0), false);
        idle(0);
        assertEquals(52.52, map.mapView.getMarkers().get(0).latitude, 1e-9);
        idle(3000);
        assertEquals(52.60, map.mapView.getMarkers().get(0).latitude, 1e-9);

        // Given with the flag true, Cem's arrival shows a join status at once, and the map now
        // holds two users.
        LiveLocationServer.getInstance().give(chat, at("cem@s.example.net", 52.4, 13.1, 0), true);
        idle(0);
        assertEquals("pU Cem", text(controller.get().getWindow().getDecorView(), AppBarLayout$1.vb));
        assertEquals(View.VISIBLE, map.statusView.getVisibility());
        assertEquals(2, map.users.size());

        LiveLocationManager.getInstance().startSharing(chat, 600000L);
        idle(0);
        long now = System.currentTimeMillis();
        // The fix at 48.0 with 10 m is taken; 49.0 one second later at 500 m, 490 m worse, is
        // refused (betterLocationRule already refuses 250 m worse); 47.0 at 5 m, newer and more
        // accurate, replaces it.
        fix(48.0, 10, now);
        fix(49.0, 500, now + 1000);
        assertEquals(48.0, map.myLocation.latitude, 1e-9);
        fix(47.0, 5, now + 2000);
        assertEquals(47.0, map.myLocation.latitude, 1e-9);

        // A join given before the chat's screen exists is still shown once it opens.
        String early = "m2e@g.example.net";
        LiveLocationServer.getInstance().give(early, at("dia@s.example.net", 52.4, 13.1, 0), true);
        open(early, null);
        assertEquals("pU Dia", text(controller.get().getWindow().getDecorView(), AppBarLayout$1.vb));
    }

    @Test
    public void selectsUsersAndClustersClearsAndRecenters() {
        open("m3@g.example.net", null, at("ana@s.example.net", 52.52, 13.40, 0), at("ben@s.example.net", 52.5201, 13.4001, 0),
                at("cem@s.example.net", 52.40, 13.10, 0));
        // User rows start at child 1 in the order Ana, Ben, Cem, so child 3 is Cem; selecting him
        // centres the map on his latitude, gives his cluster state 1 and gives every other cluster
        // state 2.
        map.userList.getChildAt(3).performClick();
        idle(0);
        assertEquals("cem@s.example.net", map.selectedUser.jid);
        assertEquals(52.40, map.mapView.getTarget().latitude, 1e-6);
        for (MarkerCluster cluster : map.clusters) {
            assertEquals(cluster.users.contains(map.selectedUser) ? 1 : 2, cluster.state);
        }

        // A tap at Ana's point selects her cluster with Ben rather than a single user.
        map.onMapClick(new LatLng(52.52, 13.40));
        idle(0);
        assertNull(map.selectedUser);
        assertEquals(List.of("ana", "ben"), jids(map.selectedUsers));
        assertEquals("selectedUsersPlural 2", text(controller.get().getWindow().getDecorView(), AppBarLayout$1.tQ));
        assertEquals(128, map.selectedUserList.getLayoutParams().height);
        // BottomSheetBehavior states: the selected-users sheet is expanded (3) and the user sheet
        // hidden (5); clearing the selection below swaps them to hidden (5) and collapsed (4).
        assertEquals(3, map.selectedUsersBehavior.getState());
        assertEquals(5, map.bottomSheetBehavior.getState());

        click(AppBarLayout$1.tK);
        assertTrue(map.selectedUsers.isEmpty());
        assertEquals(5, map.selectedUsersBehavior.getState());
        assertEquals(4, map.bottomSheetBehavior.getState());

        // Selecting Ana and then moving the camera shows the recenter button; the click after it
        // hides the button, drops the selection and resets mapTouched.
        map.userList.getChildAt(1).performClick();
        map.onCameraMove();
        assertEquals(View.VISIBLE, map.recenterButton.getVisibility());
        click(AppBarLayout$1.zp);
        assertEquals(View.GONE, map.recenterButton.getVisibility());
        assertNull(map.selectedUser);
        assertFalse(map.mapTouched);
        // A fix two days old keeps no marker and is not framed.
        LiveLocationServer.getInstance().give("m3@g.example.net", at("old@s.example.net", 10, 10, 2 * 86400000L), false);
        idle(3000);
        // Only Ana, Ben and Cem are framed: their latitudes span 52.40 to 52.5201, whose middle is
        // about 52.46, whereas including latitude 10 would pull the target far south.
        assertEquals(52.46, map.mapView.getTarget().latitude, 1e-3);
    }

    @Test
    public void contactMenuOfARow() {
        open("m4@g.example.net", null, at("ana@s.example.net", 52.52, 13.40, 0));
        // The first click on Ana's row selects her; clicking the selected row again opens the
        // contact menu read below.
        map.userList.getChildAt(1).performClick();
        idle(0);
        map.userList.getChildAt(1).performClick();
        idle(0);
        ListAdapter menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        String[] titles = {"qH Ana", "Jc Ana", "JG Ana", "IM Ana"};
        assertEquals(4, menu.getCount());
        for (int i = 0; i < 4; i++) {
            MenuItem item = (MenuItem) menu.getItem(i);
            assertEquals(titles[i], item.getTitle().toString());
            // Set again before each item so every selection acts on Ana.
            map.contextMenuContact = ContactStore.getInstance().getContact("ana@s.example.net");
            assertTrue(controller.get().onContextItemSelected(item));
        }
        // Across the four selections the started activities are ContactInfo, then Conversation for
        // Ana's jid, and the log holds a voice and then a video call start, each with origin 19.
        assertEquals(ContactInfo.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), started.getComponent().getClassName());
        assertEquals("ana@s.example.net", started.getStringExtra("jid"));
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("velvolio")) {
            if (log.msg.startsWith("CallHelper")) {
                calls.add(log.msg);
            }
        }
        assertEquals(List.of("CallHelper/startCall/voice ana@s.example.net origin 19", "CallHelper/startCall/video ana@s.example.net origin 19"), calls);

        // With video calls turned off the menu has three items and the third title changes.
        App.getSettings().edit().putBoolean("video_calls_enabled", false).commit();
        map.userList.getChildAt(1).performClick();
        idle(0);
        menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(3, menu.getCount());
        assertEquals("bl Ana", ((MenuItem) menu.getItem(2)).getTitle().toString());
    }

    /**
     * The deprecation warning comes from Activity.showDialog.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void stopSharingAndLocationSettingsDialogs() {
        String chat = "m5@g.example.net";
        LiveLocationManager.getInstance().startSharing(chat, 600000L);
        open(chat, null, at("ana@s.example.net", 52.52, 13.40, 0));
        // While sharing, row 0 carries a view whose click asks for confirmation; the positive
        // button stops sharing in the chat and clears the own location.
        assertEquals("vb", row(0, AppBarLayout$1.vb));
        map.userList.getChildAt(0).findViewById(AppBarLayout$1.vb).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("pT", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("bJ", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(LiveLocationManager.getInstance().isSharing(chat));
        assertNull(map.myLocation);

        // Dialog id 2 offers the location settings and its positive button starts
        // ACTION_LOCATION_SOURCE_SETTINGS; id 1 yields no dialog.
        controller.get().showDialog(2);
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("lP", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("lO", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertNull(map.createDialog(1));
    }

    @Test
    public void savesAndRestoresSelectionAndMapState() {
        String chat = "m6@g.example.net";
        UserLocation[] users = {at("ana@s.example.net", 52.52, 13.40, 0), at("ben@s.example.net", 52.5201, 13.4001, 0), at("cem@s.example.net", 52.40, 13.10, 0)};
        open(chat, null, users);
        // Two saved states: one with Cem selected, and one after the cluster tap and a camera
        // move, which also set mapTouched.
        map.userList.getChildAt(3).performClick();
        Bundle user = new Bundle();
        controller.saveInstanceState(user);
        map.onMapClick(new LatLng(52.52, 13.40));
        map.onCameraMove();
        Bundle cluster = new Bundle();
        controller.saveInstanceState(cluster);

        // Reopening needs no users because the server still holds the three from the first open;
        // each bundle restores its own selection.
        open(chat, user);
        assertEquals("cem@s.example.net", map.selectedUser.jid);
        open(chat, cluster);
        assertEquals(List.of("ana", "ben"), jids(map.selectedUsers));
        assertTrue(map.mapTouched);
        assertEquals(View.VISIBLE, map.recenterButton.getVisibility());
    }

    @Test
    public void resubscribesOnTtlReleasesAndClosesOnOwnStop() {
        // The property sets the map's refresh interval to 45 s; it is cleared in finally so later
        // tests get the default.
        System.setProperty("location.ttl", "45000");
        try {
            String chat = "m7@g.example.net";
            open(chat, null, at("ana@s.example.net", 52.52, 13.40, 0));
            assertEquals(45000L, map.refreshInterval);
            // In 30 s of looper time the log shows two answers for the chat with that TTL: the
            // subscription on open and one renewal before 45 s have run out.
            idle(30000);
            int answers = 0;
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("velvolio")) {
                answers += log.msg.equals("LiveLocationRequest/onResult/" + chat + " ttl 45000") ? 1 : 0;
            }
            assertEquals(2, answers);

            // Stopping the screen drops the chat's subscription, so a later update from Dan is not
            // tracked as a sharing participant.
            controller.pause().stop();
            assertFalse(LocationSubscriptions.getInstance().activeChats.contains(chat));
            LiveLocationServer.getInstance().give(chat, at("dan@s.example.net", 52.5, 13.4, 0), false);
            idle(0);
            assertFalse(LiveLocationManager.getInstance().isParticipantSharing(chat, "dan@s.example.net"));

            // A message change from the own jid: action 3 leaves the screen open, action 7
            // finishes it.
            LiveLocationMessage message = new LiveLocationMessage(new FMessage.Key(chat, true, "L1"), System.currentTimeMillis());
            message.remoteResource = UserAccount.getInstance().getMe().jid;
            message.action = 3;
            MessageObservable.INSTANCE.notifyMessageChanged(message, 0);
            assertFalse(controller.get().isFinishing());
            message.action = 7;
            MessageObservable.INSTANCE.notifyMessageChanged(message, 0);
            assertTrue(controller.get().isFinishing());
        } finally {
            System.clearProperty("location.ttl");
        }
        // When the user shares in the chat, stopping the screen keeps the subscription, so Dan's
        // update is tracked.
        String shared = "m7s@g.example.net";
        LiveLocationManager.getInstance().startSharing(shared, 600000L);
        open(shared, null);
        controller.pause().stop();
        LiveLocationServer.getInstance().give(shared, at("dan@s.example.net", 52.5, 13.4, 0), false);
        idle(0);
        assertTrue(LiveLocationManager.getInstance().isParticipantSharing(shared, "dan@s.example.net"));
    }

    @Test
    public void finalLocationShowsAloneWithDateHeader() {
        // The final location, ten days old, is passed as an extra: the screen shows one row and
        // one cluster with status 2, and subscribes to nothing.
        UserLocation last = at("ana@s.example.net", 52.52, 13.40, 10 * 86400000L);
        controller = Robolectric.buildActivity(LiveLocationActivity.class, new Intent().putExtra("jid", "m8@g.example.net").putExtra("finalLocation", last)).setup();
        idle(0);
        map = controller.get().map;
        assertEquals(1, map.userList.getChildCount());
        assertTrue(row(0, AppBarLayout$1.le).startsWith("pz "));
        assertEquals(1, map.clusters.size());
        assertEquals(2, map.clusters.get(0).status);
        assertFalse(LocationSubscriptions.getInstance().activeChats.contains("m8@g.example.net"));
    }

    @Test
    public void clustersOverlappingMarkersKeepingTheSelectedUserApart() {
        // Grid projection at 100 px per degree, with y growing southward: a sits at (0, 0), b at
        // (30, 0), c at (50, 0) and d at (0, -30).
        MapProjection grid = new MapProjection() {
            public Point toScreenLocation(LatLng p) {
                return new Point((int) Math.round(p.longitude * 100), (int) Math.round(-p.latitude * 100));
            }

            public LatLng fromScreenLocation(Point p) {
                return null;
            }
        };
        UserLocation a = at("a@s.example.net", 0, 0, 0), b = at("b@s.example.net", 0, 0.3, 0);
        UserLocation c = at("c@s.example.net", 0, 0.5, 0), d = at("d@s.example.net", 0.3, 0, 0);
        ClusterManager manager = new ClusterManager(Comparator.comparing(u -> u.jid), 40, 40, LocationSharingHelper.getInstance());
        // With 40, 40 passed to the manager, b and d (30 px from a) join a while c (50 px away)
        // stands alone; a selected b is kept in its own cluster; with no projection every user is
        // its own cluster. Groups come out in jid order whatever the input order d, c, b, a.
        Object[][] cases = {{grid, null, "[[a, b, d], [c]]"}, {grid, b, "[[a, d], [b], [c]]"}, {null, null, "[[a], [b], [c], [d]]"}};
        for (Object[] t : cases) {
            List<List<String>> groups = new ArrayList<>();
            for (MarkerCluster cluster : manager.cluster(List.of(d, c, b, a), (MapProjection) t[0], (UserLocation) t[1])) {
                groups.add(jids(cluster.users));
            }
            assertEquals(t[2], groups.toString());
        }
    }

    @Test
    public void selectionCarriesOverAndPendingClusterWaitsForItsZoom() {
        open("r2@g.example.net", null, at("ana@s.example.net", 52.52, 13.40, 0), at("ben@s.example.net", 52.5201, 13.4001, 0),
                at("cem@s.example.net", 52.40, 13.10, 0));
        // Ben is taken from map.users, so moving him below changes what the map clusters.
        UserLocation ben = map.users.get(1);
        MarkerCluster cluster = map.clusterContaining(ben);
        float zoom = map.mapView.getZoom();
        // A pending cluster waiting for zoom + 0.1 is not applied at the current zoom and selects
        // nobody; one waiting for zoom + 0.04 is applied, clearing the pending selection and
        // selecting Ana and Ben.
        Object[][] pending = {{0.1f, true, List.of()}, {0.04f, false, List.of("ana", "ben")}};
        for (Object[] t : pending) {
            LiveLocationMapBase.clearSelectedUsers(map);
            map.setPendingCluster(cluster, zoom + (float) t[0]);
            map.applyPendingCluster(zoom);
            assertEquals(t[1], map.pendingClusterSelection != null);
            assertEquals(t[2], jids(map.selectedUsers));
        }
        // Kept while one cluster holds two of them, dropped once none does.
        map.refreshClusters(map.getProjection());
        assertEquals(List.of("ana", "ben"), jids(map.selectedUsers));
        // Ben is moved onto Cem's point, so Ana and Ben no longer share a cluster.
        ben.latitude = 52.40;
        ben.longitude = 13.10;
        map.refreshClusters(map.getProjection());
        assertTrue(map.selectedUsers.isEmpty());
    }

    @Test
    public void statusBarShowsTheFirstStatusThatApplies() {
        String chat = "r3@g.example.net";
        LiveLocationManager.getInstance().startSharing(chat, 600000L);
        open(chat, null, at("ana@s.example.net", 52.52, 13.40, 0));
        TextView status = controller.get().findViewById(AppBarLayout$1.vb);
        // permission, location on, joined, no users, text
        Object[][] cases = {{false, true, List.of(), false, "pK"}, {true, false, List.of(), false, "pK"},
                {true, true, List.of("ana@s.example.net"), false, "pU Ana"},
                {true, true, List.of("ana@s.example.net", "ben@s.example.net"), false, "usersJoinedPlural 2"}, {true, true, List.of(), true, "pN"}};
        for (Object[] t : cases) {
            // Suppression is reset before each case so the text updates at once. joinedJids is
            // never cleared, so the last case still holds Ana and Ben as joined, yet an empty user
            // list wins with its own text; missing permission and location off come before both
            // and share one text.
            map.statusSuppressUntil = 0;
            map.hasLocationPermission = (boolean) t[0];
            map.locationEnabled = (boolean) t[1];
            map.joinedJids.addAll((List<String>) t[2]);
            if ((boolean) t[3]) {
                map.users.clear();
            }
            map.updateStatusText();
            assertEquals(t[4], status.getText().toString());
            assertEquals(View.VISIBLE, map.statusView.getVisibility());
        }
        // With the users loaded again, the status shown is hidden within 1 s of looper time.
        map.loadUsers();
        map.statusSuppressUntil = 0;
        map.updateStatusText();
        idle(1000);
        assertEquals(View.GONE, map.statusView.getVisibility());
    }

    @Test
    public void sheetSizesByUserCount() {
        open("r4@g.example.net", null);
        View sheet = controller.get().findViewById(AppBarLayout$1.kV);
        // users, own location, peek, height, state; no users hide the sheet
        int[][] cases = {{0, 0, 0, 0, 0}, {1, 0, 144, 144, 3}, {2, 1, 152, 152, 3}, {5, 0, 220, 235, 4}};
        for (int[] t : cases) {
            map.users.clear();
            for (int i = 0; i < t[0]; i++) {
                map.users.add(new UserLocation("u" + i + "@s.example.net"));
            }
            map.myLocation = t[1] == 1 ? map.users.get(0) : null;
            // State 3 is expanded and 4 collapsed: with one or two users the height equals the
            // peek and the sheet opens expanded, while with five the height is capped at 235 above
            // a peek of 220 and it stays collapsed.
            map.updateBottomSheet(true);
            assertEquals(t[0] == 0 ? View.GONE : View.VISIBLE, sheet.getVisibility());
            if (t[0] > 0) {
                assertEquals(t[2], map.bottomSheetBehavior.getPeekHeight());
                assertEquals(t[3], sheet.getLayoutParams().height);
                assertEquals(t[4], map.bottomSheetBehavior.getState());
            }
        }
    }

    /**
     * Against a 300 m fix: 121 s newer wins even 1000 m worse, 121 s older loses even 5 m better,
     * 10 s older but 5 m better wins, 10 s newer and equal wins across providers, 150 m worse wins
     * only from the same provider, 250 m worse loses, and 10 s older at equal accuracy loses; with
     * no current fix any location is better.
     */
    @Test
    public void betterLocationRule() {
        // seconds newer, metres less accurate, same provider, better
        int[][] cases = {{121, 1000, 1, 1}, {-121, -5, 1, 0}, {-10, -5, 1, 1}, {10, 0, 0, 1}, {10, 150, 1, 1}, {10, 150, 0, 0},
                {10, 250, 1, 0}, {-10, 0, 1, 0}};
        Location current = new Location("gps");
        current.setAccuracy(300);
        current.setTime(1000000L);
        assertTrue(LocationSharingHelper.isBetterLocation(current, null));
        for (int[] t : cases) {
            Location location = new Location(t[2] == 1 ? "gps" : "network");
            location.setAccuracy(300 + t[1]);
            location.setTime(1000000L + t[0] * 1000L);
            assertEquals(t[3] == 1, LocationSharingHelper.isBetterLocation(location, current));
        }
    }

    /**
     * A latitude span of 81 or a longitude span of 91 fails, while exactly 80 by 90 passes; the
     * 170 to -175 case crosses the antimeridian and counts as 15 degrees of longitude.
     */
    @Test
    public void viewportTakesSpansUpTo80By90Degrees() {
        // south, west, north, east, within
        double[][] cases = {{0, 0, 10, 10, 1}, {0, 0, 81, 10, 0}, {0, 0, 10, 91, 0}, {0, 170, 10, -175, 1}, {-40, 0, 40, 90, 1}};
        for (double[] t : cases) {
            assertEquals(t[4] == 1, LiveLocationMapBase.isWithinViewport(new LatLngBounds(new LatLng(t[0], t[1]), new LatLng(t[2], t[3]))));
        }
    }
}
