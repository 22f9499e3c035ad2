/*
 * Drives StatusPlaybackActivity under Robolectric: each test stores text, image or video statuses
 * in the message store, opens the activity for a contact, then advances the main looper's clock or
 * sends touches and checks the fragment's position, views, seen state and sent receipts. Work on
 * the store's own thread runs in real time, so the helpers wait by polling. settle idles the main
 * looper until a condition holds, and drainStore waits for the store's queue to empty. open and
 * next wait until a fragment has loaded its statuses and chosen a position.
 */
package com.velvolio.statusplayback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.AppBarLayout$1;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvolio.App;
import com.velvolio.MediaData;
import com.velvolio.ParcelableMessageKey;
import com.velvolio.PrivacySettings;
import com.velvolio.R;
import com.velvolio.StatusConfirmMuteDialogFragment;
import com.velvolio.common.TimeFormatter;
import com.velvolio.data.Contact;
import com.velvolio.data.ContactStore;
import com.velvolio.data.HandlerProvider;
import com.velvolio.data.MessageObservable;
import com.velvolio.data.MessageStore2;
import com.velvolio.data.StatusInfo;
import com.velvolio.data.StatusStore;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.messages.ImageMessage;
import com.velvolio.protocol.messages.TextMessage;
import com.velvolio.protocol.messages.VideoMessage;
import com.velvolio.server.MessagingServer;
import com.velvolio.statusplayback.content.StatusContent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Statuses go in through the store; each test has its own senders and, for the host's order, its own hour of the day. */
@RunWith(RobolectricTestRunner.class)
public class StatusPlaybackFragmentTest {

    private static final long HOUR = 3600000L;
    /**
     * Read once when the class loads, so every test dates its statuses from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();
    private final MessageStore2 store = MessageStore2.getInstance();

    @Before
    public void me() {
        // Before each test this stores "me_user" as "200" and "ims_hide_status" as true; the seen
        // test expects receipts while the flag is true and none after it sets the flag to false.
        App.getSettings().edit().putString("me_user", "200").putBoolean("ims_hide_status", true).commit();
    }

    /**
     * Stores one text status per text, at time, time + 1 and so on, so they keep that order. An
     * empty jid stands for the user's own statuses, as the own-status test shows. Ids join jid,
     * index and time, which keeps them distinct across tests. With no texts it only names the
     * contact.
     */
    private List<FMessage> statuses(String jid, long time, String... texts) {
        Contact contact = ContactStore.getInstance().getContact(jid);
        contact.contactInfo = jid.isEmpty() ? null : "Name " + jid.substring(0, jid.indexOf('@'));
        List<FMessage> stored = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            TextMessage status = new TextMessage(new FMessage.Key("status@broadcast", jid.isEmpty(), jid + i + time), time + i);
            status.setText(texts[i]);
            status.remoteResource = jid.isEmpty() ? null : jid;
            store.storeMessage(status);
            stored.add(status);
        }
        return stored;
    }

    /**
     * Polls up to 400 times, idling the main looper and sleeping 5 ms each round (about 2 s of
     * real time), so that callbacks posted from other threads get run; the last idle and the
     * assertion fail the test if done still does not hold.
     */
    private static void settle(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(5_000_000L);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /** Lets the store's thread (seen pointers, deletes) finish what it has. */
    private static void drainStore() {
        // This no-op task is queued behind whatever the store's handler already holds, so once it
        // is done that earlier work has run; settle then idles the main looper so results posted
        // back are handled too.
        FutureTask<Void> task = new FutureTask<>(() -> null);
        HandlerProvider.INSTANCE.getHandler().post(task);
        settle(task::isDone);
    }

    private static void elapse(long ms) {
        // Moves the main looper's clock forward and runs the tasks due in that span; playback
        // timers advance through this, not through real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static StatusPlaybackActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume. Statuses load
        // asynchronously, so the method waits until the fragment has its list and a position of 0
        // or more.
        StatusPlaybackActivity activity = Robolectric.buildActivity(StatusPlaybackActivity.class, intent).setup().get();
        settle(() -> activity.fragment.messages != null && activity.fragment.position >= 0);
        return activity;
    }

    private static StatusPlaybackActivity open(String jid) {
        return open(new Intent().putExtra("jid", jid));
    }

    /** Waits for the host to show another contact's statuses. */
    private static StatusPlaybackFragment next(StatusPlaybackActivity activity, StatusPlaybackFragment old) {
        // The identity check matters because the old fragment already meets the other two
        // conditions.
        settle(() -> activity.fragment != old && activity.fragment.messages != null && activity.fragment.position >= 0);
        return activity.fragment;
    }

    private static String text(StatusPlaybackFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static String caption(StatusPlaybackFragment fragment) {
        return ((TextView) fragment.getCurrentContent().findViewById(R.id.status_caption)).getText().toString();
    }

    private static void tap(StatusPlaybackFragment fragment, float where) {
        View view = fragment.getCurrentContent().findViewById(AppBarLayout$1.dD);
        // Touches land at a fraction of the view's width, 5 px down; the tests use 0.1 as a tap
        // back and 0.9 as a tap forward.
        float x = view.getWidth() * where;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        // Idling here applies the resulting move before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    private static List<String> receipts() {
        List<String> ids = new ArrayList<>();
        // Only requests typed "receipt" count, and their "id" is compared with status key ids.
        for (JSONObject request : MessagingServer.getInstance().getRequests()) {
            if ("receipt".equals(request.optString("type"))) {
                ids.add(request.optString("id"));
            }
        }
        return ids;
    }

    @Test
    public void playsAContactsStatusesThenTheNextContacts() {
        // play2's status is one minute older, and the host is expected to move from play1 to
        // play2.
        long time = NOW - 3 * HOUR;
        statuses("play1@s.example.net", time, "one", "two");
        statuses("play2@s.example.net", time - 60000, "three");
        StatusPlaybackActivity activity = open("play1@s.example.net");
        StatusPlaybackFragment fragment = activity.fragment;
        assertEquals("Name play1", text(fragment, AppBarLayout$1.nY));
        // One progress segment per status.
        assertEquals(2, fragment.progressView.count);
        assertEquals("one", caption(fragment));
        assertTrue(text(fragment, AppBarLayout$1.fh).contains(TimeFormatter.getInstance().formatTime(time)));
        assertNotNull(((ImageView) fragment.getView().findViewById(AppBarLayout$1.qU)).getDrawable());
        // Each text status lasts 5 s: one step moves to the second status, and the next step
        // leaves the contact.
        elapse(5000);
        assertEquals(1, fragment.position);
        assertEquals("two", caption(fragment));
        elapse(5000);
        assertEquals("three", caption(next(activity, fragment)));
        assertEquals("play2@s.example.net", activity.fragment.contactJid);
    }

    @Test
    public void aVideoPlaysForItsLength() throws Exception {
        String jid = "video1@s.example.net";
        File file = File.createTempFile("status", ".mp4");
        // Tells Robolectric's media player that the temp file lasts 8000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        VideoMessage video = new VideoMessage(new FMessage.Key("status@broadcast", false, "video1"), NOW - 14 * HOUR, (byte) 3);
        MediaData media = new MediaData();
        media.file = file;
        media.transferred = true;
        video.setThumbImage(media);
        video.remoteResource = jid;
        // With no texts this call only names the contact. The video and then "after", 10 ms later,
        // are stored next, so the video sits at 0 and the text at 1.
        statuses(jid, NOW - 14 * HOUR, new String[0]);
        store.storeMessage(video);
        statuses(jid, NOW - 14 * HOUR + 10, "after");
        StatusPlaybackFragment fragment = open(jid).fragment;
        // The video is still showing at 5 s, when a text would have moved on; it moves on at 8 s.
        elapse(5000);
        assertEquals(0, fragment.position);
        elapse(3000);
        assertEquals(1, fragment.position);
    }

    @Test
    public void tapsGoForwardAndBackAndAskTheHostAtEitherEnd() {
        long time = NOW - 4 * HOUR;
        statuses("tap1@s.example.net", time, "a", "b");
        statuses("tap2@s.example.net", time - 60000, "c");
        // tap2 comes after tap1 in the host's order, so a tap back on its only status brings up
        // tap1.
        StatusPlaybackActivity activity = open("tap2@s.example.net");
        StatusPlaybackFragment last = activity.fragment;
        tap(last, 0.1f);
        StatusPlaybackFragment first = next(activity, last);
        assertEquals("tap1@s.example.net", first.contactJid);
        tap(first, 0.9f);
        assertEquals(1, first.position);
        tap(first, 0.1f);
        assertEquals(0, first.position);
        // The first forward tap reaches the last status and the second goes past it, which hands
        // playback over to tap2.
        tap(first, 0.9f);
        tap(first, 0.9f);
        assertEquals("tap2@s.example.net", next(activity, first).contactJid);
    }

    @Test
    public void playedStatusesAreSeenAndTheirReceiptsSentWhenTheHookSaysSo() {
        List<FMessage> sent = statuses("seen1@s.example.net", NOW - 5 * HOUR, "a", "b", "c");
        // Set so the test can see the flag cleared once all the statuses are seen.
        ContactStore.getInstance().getContact("seen1@s.example.net").statusUnseen = true;
        StatusPlaybackActivity activity = open("seen1@s.example.net");
        // Jumping straight to the third status marks all three seen at once. The read pointer
        // reaches its row id, no unseen remain, and a receipt goes out for each status.
        activity.fragment.setPosition(2, 1);
        drainStore();
        assertEquals(sent.get(2).rowId, StatusStore.getInstance().get("seen1@s.example.net").lastReadMessageTableId);
        assertEquals(0, StatusStore.getInstance().get("seen1@s.example.net").unseenCount);
        assertFalse(ContactStore.getInstance().getContact("seen1@s.example.net").statusUnseen);
        assertTrue(receipts().containsAll(List.of(sent.get(0).key.id, sent.get(1).key.id, sent.get(2).key.id)));

        // With the flag off, playing a status still moves the read pointer. The receipt pointer,
        // however, stays one below the status's row id and no receipt is sent.
        App.getSettings().edit().putBoolean("ims_hide_status", false).commit();
        FMessage quiet = statuses("seen2@s.example.net", NOW - 5 * HOUR - 60000, "d").get(0);
        open("seen2@s.example.net");
        drainStore();
        assertEquals(quiet.rowId, StatusStore.getInstance().get("seen2@s.example.net").lastReadMessageTableId);
        assertEquals(quiet.rowId - 1, StatusStore.getInstance().get("seen2@s.example.net").lastReadReceiptSentMessageTableId);
        assertFalse(receipts().contains(quiet.key.id));
        // Removes the status again and waits for the store's thread to finish the delete.
        store.deleteMessages(List.of(quiet), false, false);
        drainStore();
    }

    @Test
    public void myStatusesShowPendingMediaTheirSendingStateAndLeaveWhenDeleted() {
        long time = NOW - 6 * HOUR;
        // The empty jid makes these the user's own statuses. The image, 5 ms later, has media that
        // is neither transferred nor given a file.
        List<FMessage> mine = statuses("", time, "sent", "waiting");
        ImageMessage image = new ImageMessage(new FMessage.Key("status@broadcast", true, "mine-image" + time), time + 5);
        MediaData media = new MediaData();
        image.setThumbImage(media);
        store.storeMessage(image);
        // With status 4 and a server receipt time, the first status is expected to show that time
        // formatted; the other two are checked against the fixed texts in shown.
        mine.get(0).setStatus(4);
        mine.get(0).receiptServerTimestamp = time + 60000;
        StatusPlaybackActivity activity = open("");
        StatusPlaybackFragment fragment = activity.fragment;
        assertEquals(fragment.getString(R.string.status_my_status), text(fragment, AppBarLayout$1.nY));
        int[] at = new int[3];
        for (int i = 0; i < 3; i++) {
            // Each status is looked up by key to find its index, rather than the order being
            // assumed.
            at[i] = fragment.messages.indexOf(StatusPlaybackFragment.findMessage(fragment, (i < 2 ? mine.get(i) : image).key));
        }
        // Only the image, whose media is missing, is marked pending in the progress view.
        assertEquals(Collections.singleton(at[2]), fragment.progressView.pending);
        String[] shown = {TimeFormatter.getInstance().formatTime(time + 60000), "Bk", "Bj"};
        for (int i = 0; i < 3; i++) {
            fragment.setPosition(at[i], 1);
            assertTrue(text(fragment, AppBarLayout$1.fh).contains(shown[i]));
        }
        FMessage showing = fragment.messages.get(at[2]);
        // The deleted second status lies before the shown image, so the image shifts down one
        // place; the position must follow it so the same message stays shown.
        store.deleteMessages(Collections.singletonList(fragment.messages.get(at[1])), false, false);
        drainStore();
        settle(() -> fragment.messages.indexOf(showing) == at[2] - 1);
        assertEquals(at[2] - 1, fragment.position);
        assertSame(showing, fragment.messages.get(fragment.position));
        // Waiting 5 s for each status from the current one to the end plays past the last, and the
        // activity is expected to finish.
        elapse(5000L * (fragment.messages.size() - fragment.position));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneStatusByKeyOpensItsDetailsOnce() {
        FMessage status = statuses("key1@s.example.net", NOW - 7 * HOUR, "x", "y").get(1);
        // The message key limits playback to that one status, and show_details opens its details
        // view at once.
        StatusPlaybackActivity activity = open(new Intent().putExtra("jid", "key1@s.example.net")
                .putExtra("message_key", new ParcelableMessageKey(status.key)).putExtra("show_details", true));
        StatusPlaybackFragment fragment = activity.fragment;
        assertEquals(1, fragment.messages.size());
        View details = fragment.getCurrentContent().findViewById(R.id.status_details);
        assertEquals(View.VISIBLE, details.getVisibility());
        details.performClick();
        assertEquals(View.GONE, details.getVisibility());
        // Details opened from the intent show only once, so repositioning does not bring them
        // back.
        fragment.reposition(1);
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void theMenuMutesAndUnmutesThroughItsDialogWhilePlaybackWaits() {
        String jid = "menu1@s.example.net";
        statuses(jid, NOW - 8 * HOUR, "m", "n");
        StatusPlaybackFragment fragment = open(jid).fragment;
        // Runs twice: first muting the contact, then unmuting it.
        for (boolean mute : new boolean[]{true, false}) {
            fragment.getView().findViewById(AppBarLayout$1.mm).performClick();
            assertTrue(fragment.menuShowing);
            float progress = fragment.getCurrentContent().progressTimer.getProgress();
            // Six seconds pass, longer than a text status lasts, yet the timer must not move while
            // the menu is open.
            elapse(6000);
            assertEquals(progress, fragment.getCurrentContent().progressTimer.getProgress(), 0f);
            ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The first item's title differs between the muting round and the unmuting round.
            assertEquals(mute ? "rL" : "HX", ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
            items.performItemClick(null, 0, 0);
            // Choosing the item opens a confirm dialog, which also holds playback.
            assertTrue(fragment.isPlaybackBlocked());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming applies the change and frees playback once the main looper has run.
            ShadowLooper.idleMainLooper();
            assertEquals(mute, PrivacySettings.getInstance().isStatusMuted(jid));
            assertFalse(fragment.isPlaybackBlocked());
        }
        // After both rounds the first status is still showing, so 5 s of play moves to the second.
        elapse(5000);
        assertEquals(1, fragment.position);
    }

    @Test
    public void pauseResumeAndInsetsReachTheContent() {
        statuses("pause1@s.example.net", NOW - 9 * HOUR, "p", "q", "r");
        StatusPlaybackFragment fragment = open("pause1@s.example.net").fragment;
        StatusContent content = fragment.getCurrentContent();
        // While paused, 6 s pass without the position changing.
        fragment.pause();
        elapse(6000);
        assertEquals(0, fragment.position);
        fragment.resume();
        elapse(5000);
        assertEquals(1, fragment.position);
        // A hold whose finger slides off the status and lifts there lets playback go on.
        View view = fragment.getCurrentContent().findViewById(AppBarLayout$1.dD);
        // A finger held down holds playback as well.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        elapse(6000);
        assertEquals(1, fragment.position);
        // The move takes the finger 50 px below the view. Lifting there is not counted as a tap,
        // so only the 5 s of play moves to the third status.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, view.getHeight() + 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, view.getHeight() + 50, 0));
        elapse(5000);
        assertEquals(2, fragment.position);
        View caption = fragment.getCurrentContent().findViewById(R.id.status_caption);
        int bottom = caption.getPaddingBottom();
        // Insets add to the caption's bottom padding, here 40 more.
        fragment.setInsets(new Rect(0, 0, 0, 40));
        assertEquals(bottom + 40, caption.getPaddingBottom());
        // The content captured for the first status is no longer the current one after moving to
        // the third.
        assertNotSame(content, fragment.getCurrentContent());
    }

    /**
     * Stores "p" and "q" the given number of hours back and returns the jid, so it can be used
     * inline.
     */
    private String statusesOf(String jid, int hours) {
        statuses(jid, NOW - hours * HOUR, "p", "q");
        return jid;
    }

    /** Seen statuses of three: where playback starts when only unseen are asked. */
    @Test
    public void startsAtTheFirstUnseenStatus() {
        // Each pair is {statuses marked seen, expected start position}. With all three seen,
        // playback starts again at 0.
        int[][] cases = {{0, 0}, {1, 1}, {2, 2}, {3, 0}};
        for (int[] c : cases) {
            String jid = "start" + c[0] + "@s.example.net";
            // Each case gets its own jid, and each is one minute older than the case before.
            List<FMessage> sent = statuses(jid, NOW - 10 * HOUR - c[0] * 60000L, "a", "b", "c");
            for (int i = 0; i < c[0]; i++) {
                StatusStore.getInstance().markSeen(sent.get(i), null, null, true);
            }
            assertEquals("seen " + c[0], c[1], open(jid).fragment.position);
        }
    }

    /** Skipping ahead marks the earlier unseen statuses once; the next two stay unseen, to be downloaded. Seeing the last leaves none unseen. */
    @Test
    public void marksSeenUpToThePlayedStatus() {
        String jid = "range1@s.example.net";
        List<FMessage> sent = statuses(jid, NOW - 11 * HOUR, "a", "b", "c", "d", "e");
        // The fragment then opens at 1, so the first status counts as seen.
        StatusStore.getInstance().markSeen(sent.get(0), sent.get(1), sent.get(2), true);
        StatusPlaybackFragment fragment = open(jid).fragment;
        assertEquals(1, fragment.position);
        fragment.setPosition(3, 1);
        drainStore();
        // Receipts go to the second, third and fourth statuses, each once and in order, and none
        // goes to the first.
        assertEquals(List.of(sent.get(1).key.id, sent.get(2).key.id, sent.get(3).key.id),
                receipts().stream().filter(id -> id.startsWith(jid)).collect(Collectors.toList()));
        StatusInfo status = StatusStore.getInstance().get(jid);
        // The read pointer sits at the fourth status and one status stays unseen. The first-unread
        // and autodownload-limit pointers both point at the fifth.
        assertArrayEquals(new long[]{sent.get(3).rowId, 1, sent.get(4).rowId, sent.get(4).rowId},
                new long[]{status.lastReadMessageTableId, status.unseenCount, status.firstUnreadMessageTableId, status.autodownloadLimitMessageTableId});
        List<FMessage> two = statuses("range2@s.example.net", NOW - 11 * HOUR, "g1", "g2");
        // Marking only the second of two statuses leaves nothing unseen, even though the first was
        // never marked.
        StatusStore.getInstance().markSeen(two.get(1), null, null, true);
        assertFalse(StatusStore.getInstance().get("range2@s.example.net").hasUnseen());
    }

    /** Shown position, the indexes deleted, the position after: the shown status stays, or the next takes its place. */
    @Test
    public void deletedStatusesKeepTheShownOne() {
        statuses("", NOW - 12 * HOUR, "a", "b", "c", "d", "e");
        // Each case is {shown index, up to three deleted indexes ended by -1, expected position}.
        // For example, in {2, 0, 2, -1, 1}, deleting index 0 and the shown index 2 leaves the old
        // index 3 showing, now at index 1.
        int[][] cases = {{3, 0, 1, 4, 1}, {1, 2, -1, -1, 1}, {2, 2, -1, -1, 2}, {2, 0, 2, -1, 1}};
        for (int[] c : cases) {
            StatusPlaybackFragment fragment = open("").fragment;
            fragment.setPosition(c[0], 1);
            FMessage shown = fragment.messages.get(c[0]);
            FMessage after = fragment.messages.get(c[0] + 1);
            List<FMessage> gone = new ArrayList<>();
            // Stops at the first -1 or after three indexes.
            for (int i = 1; i < 4 && c[i] >= 0; i++) {
                gone.add(fragment.messages.get(c[i]));
            }
            // Only observers are notified and the store keeps all five statuses, so each fresh
            // activity in the loop still has index c[0] + 1.
            MessageObservable.INSTANCE.notifyMessagesDeleted(gone, Collections.singletonMap("status@broadcast", gone.size()));
            ShadowLooper.idleMainLooper();
            assertEquals(c[4], fragment.position);
            // When the shown status itself is gone, the one after it takes its place.
            assertSame(gone.contains(shown) ? after : shown, fragment.messages.get(fragment.position));
        }
    }

    /** Open details, the menu and a confirm dialog each hold playback. */
    @Test
    public void blocksWhileDetailsMenuOrDialogAreOpen() {
        StatusPlaybackFragment fragment = open(statusesOf("block1@s.example.net", 13)).fragment;
        assertFalse(fragment.isPlaybackBlocked());
        fragment.getCurrentContent().showDetails();
        assertTrue(fragment.isPlaybackBlocked());
        fragment.getCurrentContent().findViewById(R.id.status_details).performClick();
        // The flag is set directly, without opening the menu.
        fragment.menuShowing = true;
        assertTrue(fragment.isPlaybackBlocked());
        fragment.menuShowing = false;
        StatusConfirmMuteDialogFragment.newDialog(true, fragment.contactJid, fragment).show(fragment.getFragmentManager(), StatusConfirmMuteDialogFragment.class.getName());
        // Runs the show transaction now, so the check sees the dialog without waiting for the main
        // looper.
        fragment.getFragmentManager().executePendingTransactions();
        assertTrue(fragment.isPlaybackBlocked());
    }
}
