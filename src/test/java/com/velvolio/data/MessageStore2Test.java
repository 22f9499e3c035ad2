/*
 * Drives MessageStore2 through its public methods and then checks the database through q, the
 * singleton caches, the requests recorded by MessagingServer, and the notices an observer
 * collects. Before each test, register writes the me_user setting and registers the observer;
 * after each test, unregister removes it. Work posted to the store's handler is awaited with
 * onStore or drain, which keep idling the main looper while they poll. Synchronous store calls are
 * followed by ShadowLooper.idleMainLooper() so queued main-looper work has run before any notice
 * is checked. Rows.msg and row seed states directly when a test needs rows that the public methods
 * do not produce.
 */
package com.velvolio.data;

import static com.velvolio.data.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.velvolio.App;
import com.velvolio.GroupCache;
import com.velvolio.MediaData;
import com.velvolio.UserAccount;
import com.velvolio.data.payments.PaymentTransaction;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.MessageFactory;
import com.velvolio.protocol.messages.CallLogMessage;
import com.velvolio.protocol.messages.GroupNotificationMessage;
import com.velvolio.protocol.messages.ImageMessage;
import com.velvolio.protocol.messages.MentionMessage;
import com.velvolio.protocol.messages.MissedCallMessage;
import com.velvolio.protocol.messages.PaymentRequestCancelledMessage;
import com.velvolio.protocol.messages.PaymentRequestDeclinedMessage;
import com.velvolio.protocol.messages.TextMessage;
import com.velvolio.server.MessagingServer;
import com.velvolio.voipcalling.CallLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageStore2Test {

    private static final String STATUS = "status@broadcast";
    /**
     * Read once when the test instance is created; the tests' timestamps are offsets from it, for
     * example a status from NOW - 2 * 86400000L.
     */
    private static final long NOW = System.currentTimeMillis();
    private final MessageStore2 store = MessageStore2.getInstance();
    private final List<String> notices = new ArrayList<>();
    private final MessageObserver observer = new MessageObserver() {
        @Override
        public void onMessageChanged(FMessage message, int change) {
            notices.add(change + ":" + message.key.id);
        }

        @Override
        public void onMessagesDeleted(java.util.Collection<FMessage> messages, Map<String, Integer> counts) {
            notices.add("deleted" + counts);
        }
    };

    @Before
    public void register() {
        // commit() writes the preference synchronously, so the setting is in place before the
        // test's first store call.
        App.getSettings().edit().putString("me_user", "100").commit();
        MessageObservable.INSTANCE.registerObserver(observer);
    }

    @After
    public void unregister() {
        MessageObservable.INSTANCE.unregisterObserver(observer);
    }

    /** Runs work on the store's thread while the main thread runs too. */
    private <T> T onStore(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        store.handler.post(task);
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        return task.get(1, TimeUnit.SECONDS);
    }

    private void drain() throws Exception {
        // An empty task completes only after everything posted earlier to the same handler has
        // run, because a Handler runs posted tasks in order.
        onStore(() -> null);
    }

    /**
     * Sets the text and the sender and returns the same object, so a message can be built and
     * stored in a single expression.
     */
    private static <T extends FMessage> T with(T m, String text, String participant) {
        m.setText(text);
        m.remoteResource = participant;
        return m;
    }

    private static FMessage.Key key(String jid, boolean fromMe, String id) {
        return new FMessage.Key(jid, fromMe, id);
    }

    private static TextMessage text(String jid, boolean fromMe, String id, String text) {
        return with(new TextMessage(key(jid, fromMe, id), NOW), text, null);
    }

    private static long q(String sql, Object... args) {
        try (Cursor c = db().rawQuery(sql, Arrays.stream(args).map(String::valueOf).toArray(String[]::new))) {
            // Returns the first column of the first row as a long, or -1 when nothing matches or
            // the value is NULL; several tests assert -1 to mean that a row is gone.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : -1;
        }
    }

    private static String me() {
        return UserAccount.getInstance().getMe().jid;
    }

    private static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Velvolio/Media/" + name);
        file.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so the exists() fallback lets
        // a name be created again without failing.
        assertTrue(file.createNewFile() || file.exists());
        return file;
    }

    private static ImageMessage image(String jid, boolean fromMe, String id) throws Exception {
        ImageMessage m = new ImageMessage(key(jid, fromMe, id), NOW);
        m.mediaData = new MediaData();
        m.mediaData.file = file(id + ".jpg");
        m.mediaData.isCopy = true;
        return m;
    }

    private static String sent() {
        // All requests recorded by the MessagingServer instance, joined into one string that the
        // tests search for JSON fragments.
        return MessagingServer.getInstance().getRequests().toString();
    }

    private static void known(String jid) {
        // A non-null contactInfo is the only difference between a known sender and a stranger in
        // storesAndDeletesStatuses, and statuses from the known sender are the ones kept.
        ContactStore.getInstance().getContact(jid).contactInfo = "Ann";
    }

    private static TextMessage status(String sender, String id, long timestamp) {
        return with(new TextMessage(key(STATUS, false, id), timestamp), id, sender);
    }

    @Test
    public void storesMessagesOfAChat() throws Exception {
        String jid = "new@s.example.net";
        assertTrue(store.storeMessage(with(new MentionMessage(key(jid, false, "n1"), NOW), "see https://example.org now", null)));
        assertFalse(store.storeMessage(new MissedCallMessage(key(jid, false, "n2"), NOW)));
        TextMessage mine = text(jid, true, "n3", "hi");
        assertFalse(store.storeMessage(mine));
        ShadowLooper.idleMainLooper();
        // Storing the first messages of a new chat also adds one row from me with type 0, status 6
        // and media_size 19; its id is the chat cache's markerRowId checked below.
        assertEquals(1, q("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND key_from_me=1 AND media_wa_type=0 AND status=6 AND media_size=19", jid));
        long row = q("SELECT _id FROM messages WHERE key_id='n1' AND key_remote_jid=?", jid);
        assertEquals(row, q("SELECT message_row_id FROM messages_links WHERE link_index=0 AND key_remote_jid=?", jid));
        assertEquals(1, q("SELECT COUNT(*) FROM messages_fts WHERE docid=? AND messages_fts MATCH 'example'", row));
        assertEquals(row, q("SELECT message_row_id FROM messages_vcards WHERE chat_jid=? AND sender_jid=?", jid, jid));
        // The chat row points at the newest row, mine (n3), with unseen and missed-call counts of
        // one each, and my_messages and plaintext_disabled both set.
        assertEquals(mine.rowId, q("SELECT message_table_id FROM chat_list WHERE key_remote_jid=? AND plaintext_disabled=1 AND unseen_message_count=1 AND unseen_missed_calls_count=1 AND my_messages=1", jid));
        assertEquals(1, q("SELECT message_count FROM frequents WHERE jid=? AND type=0", jid));
        assertSame(mine, store.pendingMessages.get(mine.key));
        assertEquals(q("SELECT _id FROM messages WHERE key_remote_jid=? AND status=6", jid), store.chatCache.get(jid).markerRowId);
        // Each incoming message gets a change-5 notice, the own message n3 gets change 12 and then
        // 5, and the first notice of all has change 4.
        assertTrue(notices.containsAll(Arrays.asList("5:n1", "5:n2", "12:n3", "5:n3")) && notices.get(0).startsWith("4:"));
        // The incoming n1 caused a receipt request and the own n3 a message request, both
        // addressed to the chat's jid.
        assertTrue(sent().contains("{\"type\":\"receipt\",\"jid\":\"new@s.example.net\",\"id\":\"n1\"") && sent().contains("{\"type\":\"message\",\"jid\":\"new@s.example.net\",\"id\":\"n3\""));
        // postMessage returns before storing, so drain has to wait for the store's handler before
        // the notice can be checked.
        store.postMessage(text(jid, false, "n4", "later"), 7);
        drain();
        assertTrue(notices.contains("5:n4"));
    }

    @Test
    public void storesGroupAndBroadcastMessages() throws Exception {
        String group = "g-1@g.example.net";
        String a = "a@s.example.net";
        GroupCache.getInstance().getGroupInfo(group).setParticipants(Arrays.asList(a, "b@s.example.net", me()));
        store.storeMessage(text(a, false, "a1", "hello"));
        assertTrue(store.storeMessage(with(new GroupNotificationMessage(key(group, false, "g1"), NOW, 1), "Trip", a)));
        store.chatCache.get(group).archived = true;
        store.storeMessage(with(new TextMessage(key(group, false, "g2"), NOW + 5), "thanks", a));
        store.storeMessage(with(new TextMessage(key(group, false, "g3"), NOW + 6), "no", a));
        ShadowLooper.idleMainLooper();
        // g2 arrives in a group whose cached chat was marked archived, and storing it yields a
        // change-6 notice for g2.
        assertTrue(notices.contains("6:g2"));
        // The group row ends with archived=0, the subject taken from the notification text "Trip",
        // and sort_timestamp equal to the last message g3, NOW + 6.
        assertEquals(NOW + 6, q("SELECT sort_timestamp FROM chat_list WHERE key_remote_jid=? AND subject='Trip' AND archived=0", group));
        assertEquals(-0.1, store.chatCache.get(a).gen, 1e-9);
        // g4 has no sender set, and the next assertion expects it to be stored once all the same.
        store.storeMessage(text(group, false, "g4", "No sender"));
        assertEquals(1, q("SELECT COUNT(*) FROM messages WHERE key_id='g4' AND key_remote_jid=?", group));
        // The group has three participants, one of them me(), and g2 is stored with
        // recipient_count 2 and the group's current participantHash.
        assertEquals(2, q("SELECT recipient_count FROM messages WHERE key_id='g2' AND key_remote_jid=? AND participant_hash=?", group, GroupCache.getInstance().getGroupInfo(group).participantHash));
        FMessage list = text("list1@broadcast", true, "b1", "to all");
        // A comma-separated remoteResource lists the recipients; storing sets broadcast on the
        // message and writes one copy per recipient, each carrying the list jid in
        // remote_resource.
        list.remoteResource = "x@s.example.net,y@s.example.net";
        store.storeMessage(list);
        assertTrue(list.broadcast);
        assertEquals(2, q("SELECT COUNT(*) FROM messages WHERE key_id='b1' AND key_remote_jid IN ('x@s.example.net','y@s.example.net') AND remote_resource='list1@broadcast'"));
    }

    @Test
    public void storesAndDeletesStatuses() throws Exception {
        String ann = "ann@s.example.net";
        known(ann);
        assertTrue(store.storeMessage(status(ann, "s1", NOW)));
        store.storeMessage(status(ann, "s2", NOW));
        store.storeMessage(status("stranger@s.example.net", "s3", NOW));
        known("old@s.example.net");
        store.storeMessage(status("old@s.example.net", "s4", NOW - 2 * 86400000L));
        FMessage mine = with(new TextMessage(key(STATUS, true, "s5"), NOW), "mine", null);
        store.storeMessage(mine);
        // Two statuses from the known ann give total and unseen counts of 2; the stranger's status
        // and the two-day-old one are not stored, as the next assertions show.
        assertEquals(2, q("SELECT total_count FROM status_list WHERE key_remote_jid=? AND unseen_count=2", ann));
        // The own status is counted in the status_list row whose key_remote_jid is empty, and it
        // adds nothing to that row's unseen count.
        assertEquals(mine.rowId, q("SELECT message_table_id FROM status_list WHERE key_remote_jid='' AND unseen_count=0"));
        assertEquals(0, q("SELECT COUNT(*) FROM messages WHERE remote_resource IN ('stranger@s.example.net','old@s.example.net')"));
        assertTrue(ContactStore.getInstance().findContact(ann).statusValidUntil > NOW + 6 * 86400000L);
        FMessage s1 = store.getMessageByKey(key(STATUS, false, "s1")), s2 = store.getMessageByKey(key(STATUS, false, "s2"));
        // With its last argument true, this delete runs through onStore on the store's thread;
        // afterwards the sender's row points at s1 with total and unseen counts of one.
        onStore(() -> store.deleteMessage(s2, false, false, true));
        assertEquals(s1.rowId, q("SELECT message_table_id FROM status_list WHERE key_remote_jid=? AND total_count=1 AND unseen_count=1", ann));
        store.deleteMessage(s1, false, false, false);
        // Deleting the sender's last status removes the status_list row, so q returns -1, and the
        // StatusStore entry is gone.
        assertEquals(-1, q("SELECT _id FROM status_list WHERE key_remote_jid=?", ann));
        assertNull(StatusStore.getInstance().get(ann));
    }

    @Test
    public void handlesDuplicatesAndReplacesPlaceholders() throws Exception {
        String jid = "dup@s.example.net";
        store.storeMessage(text(jid, false, "d1", "one"));
        store.storeMessage(text(jid, false, "d1", "one"));
        store.storeMessage(MessageFactory.create(key(jid, false, "d2"), NOW, (byte) 11));
        store.storeMessage(text(jid, false, "d2", "real"));
        String ann = "ann2@s.example.net";
        known(ann);
        FMessage placeholder = MessageFactory.create(key(STATUS, false, "d3"), NOW - 1000, (byte) 11);
        placeholder.remoteResource = ann;
        store.storeMessage(placeholder);
        store.storeMessage(status(ann, "d3", NOW));
        ShadowLooper.idleMainLooper();
        // The second copy of d1 gives a change-3 notice, and a type-11 placeholder replaced by a
        // real message gives a change-11 notice, both in a chat and on the status jid.
        assertTrue(notices.containsAll(Arrays.asList("3:d1", "11:d2", "5:d3", "11:d3")));
        // The d2 row is replaced in place: it now holds type 0 and the text "real", and the cached
        // message returns the same text.
        assertEquals(0, q("SELECT media_wa_type FROM messages WHERE key_id='d2' AND key_remote_jid=? AND data='real'", jid));
        assertEquals("real", store.getMessageByKey(key(jid, false, "d2")).getText());
        // The placeholder for d3 had NOW - 1000, and the stored row keeps that time rather than
        // the real message's NOW.
        assertEquals(NOW - 1000, q("SELECT timestamp FROM messages WHERE key_id='d3' AND key_remote_jid=? AND media_wa_type=0", STATUS));
    }

    @Test
    public void updatesMessageAndStatus() throws Exception {
        String jid = "upd@s.example.net";
        TextMessage m = text(jid, true, "u1", "draft");
        store.storeMessage(m);
        m.setText("edited");
        store.postUpdate(m);
        boolean[] ran = {false};
        // Status 4 with server time 777 runs the callback once it is applied; drain waits for it
        // on the store's handler.
        store.setMessageStatus(m.key, 4, 777L, () -> ran[0] = true);
        drain();
        // Applying the status produces a change -1 notice, removes the message from
        // pendingMessages, and together with the postUpdate stores the edited text.
        assertTrue(ran[0] && notices.contains("-1:u1") && !store.pendingMessages.containsKey(m.key));
        assertEquals(777L, q("SELECT receipt_server_timestamp FROM messages WHERE key_id='u1' AND key_remote_jid=? AND status=4 AND data='edited'", jid));
        assertTrue(sent().contains("\"type\":\"receipt-log\",\"jid\":\"upd@s.example.net\",\"id\":\"u1\""));
        // A later status of 13 is written even though 4 was set before, unlike the server receipt
        // that serverReceiptNeverLowersStatus checks.
        store.setMessageStatus(m.key, 13, 0L, null);
        drain();
        assertEquals(13, q("SELECT status FROM messages WHERE key_id='u1' AND key_remote_jid=?", jid));
    }

    @Test
    public void deletesMessages() throws Exception {
        String jid = "del@s.example.net";
        TextMessage d1 = text(jid, false, "x1", "one"), d2 = text(jid, false, "x2", "two");
        store.storeMessage(d1);
        store.storeMessage(d2);
        ImageMessage image = image(jid, true, "x3");
        File photo = image.mediaData.file;
        store.storeMessage(image);
        CallLogMessage call = new CallLogMessage(key(jid, false, "x4"), NOW);
        call.callLogs = Collections.singletonList(new CallLog(0, "tx", NOW, 2));
        store.storeMessage(call);
        // The image file is referenced once in media_refs, so deleting its message with true
        // removes the file from disk and returns 0.
        assertEquals(1, q("SELECT ref_count FROM media_refs WHERE path=?", photo.getAbsolutePath()));
        assertEquals(0, store.deleteMessage(image, true, false, false));
        assertFalse(photo.exists());
        // This delete returns a positive mod tag, which is written to the chat row; the chat then
        // points back at d1, although the x4 call message is still stored.
        int modTag = store.deleteMessage(d2, false, true, false);
        assertTrue(modTag > 0);
        assertEquals(d1.rowId, q("SELECT message_table_id FROM chat_list WHERE key_remote_jid=? AND mod_tag=?", jid, modTag));
        store.deleteMessage(call, false, false, false);
        // Deleting the call message also removes its call_logs rows.
        assertEquals(0, q("SELECT COUNT(*) FROM call_logs WHERE message_row_id=?", call.rowId));
        // deleteMessages works on the store's handler, so drain is needed before the rows and the
        // "deleted" notice with a count of 1 can be seen.
        store.deleteMessages(Collections.singletonList(d1), false, false);
        drain();
        assertEquals(0, q("SELECT COUNT(*) FROM messages WHERE key_id LIKE 'x%' AND key_remote_jid=?", jid));
        assertTrue(notices.contains("deleted{del@s.example.net=1}"));
    }

    @Test
    public void deletesAllMessagesAndMedia() throws Exception {
        String group = "all-1@g.example.net";
        GroupCache.getInstance().getGroupInfo(group).setParticipants(Collections.singletonList(me()));
        store.storeMessage(with(new TextMessage(key(group, false, "y1"), NOW), "hi", "a@s.example.net"));
        store.storeMessage(text("all@s.example.net", false, "y2", "hi"));
        // The type-8 row is inserted directly so that deleteAllMessages has a row of that type to
        // keep.
        long callRow = Rows.msg("all@s.example.net", 0, "y3", 8);
        File media = file("all.jpg");
        // Expected afterwards: all rows of the individual chat except the type-8 one are gone
        // along with its chat row, the group is left with one marker row of status 6 and
        // media_size 19, the media file is deleted, and the notice carries an empty counts map.
        store.deleteAllMessages(true);
        ShadowLooper.idleMainLooper();
        assertEquals(0, q("SELECT COUNT(*) FROM messages WHERE key_remote_jid='all@s.example.net' AND media_wa_type!=8"));
        assertEquals(callRow, q("SELECT _id FROM messages WHERE key_id='y3' AND key_remote_jid='all@s.example.net'"));
        assertEquals(1, q("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND status=6 AND media_size=19", group));
        assertEquals(-1, q("SELECT _id FROM chat_list WHERE key_remote_jid='all@s.example.net'"));
        assertFalse(media.exists());
        assertTrue(notices.contains("deleted{}"));
    }

    private void runDeleteService(String action) throws Exception {
        // Takes the next service the application started, checks that its action matches, runs its
        // start command through Robolectric, and then drains the store's handler so the deletion
        // has finished.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(action, intent.getAction());
        Robolectric.buildService(ConversationDeleteService.class, intent).create().startCommand(0, 1);
        drain();
    }

    @Test
    public void deletesAndClearsConversations() throws Exception {
        String jid = "conv@s.example.net";
        store.storeMessage(text(jid, false, "c1", "one"));
        ImageMessage image = image(jid, false, "c2");
        store.storeMessage(image);
        // The notice count of -1 is expected twice, and the messages stay in the table, marked
        // hidden, until the delete service runs.
        store.deleteConversation(jid, true);
        ShadowLooper.idleMainLooper();
        assertEquals(2, Collections.frequency(notices, "deleted{conv@s.example.net=-1}"));
        assertTrue(store.isMessageHidden(key(jid, false, "c1")));
        runDeleteService("action_delete");
        assertEquals(0, q("SELECT COUNT(*) FROM messages WHERE key_remote_jid=?", jid));
        assertFalse(image.mediaData.file.exists());

        String kept = "clr@s.example.net";
        store.storeMessage(text(kept, false, "k1", "one"));
        long marker = q("SELECT _id FROM messages WHERE key_remote_jid=? AND status=6", kept);
        // After clearing with true and running the service, the only row left is the marker, and
        // it is now starred=1.
        store.clearConversation(kept, true, false);
        runDeleteService("action_clear");
        assertEquals(marker, q("SELECT _id FROM messages WHERE key_remote_jid=? AND starred=1", kept));
        assertEquals(1, q("SELECT COUNT(*) FROM messages WHERE key_remote_jid=?", kept));
        // Once unstarred, clearing with false removes the marker as well and writes a new one with
        // a larger id, so the chat still holds exactly one row.
        assertTrue(store.unstarMessages(kept));
        store.clearConversation(kept, false, false);
        runDeleteService("action_clear");
        assertTrue(q("SELECT _id FROM messages WHERE key_remote_jid=? AND status=6 AND media_size=19", kept) > marker);
        assertEquals(1, q("SELECT COUNT(*) FROM messages WHERE key_remote_jid=?", kept));
    }

    @Test
    public void pagesAndCounts() throws Exception {
        String jid = "page@s.example.net";
        long[] rows = new long[5];
        for (int i = 0; i < 5; i++) {
            // Five rows p0 to p4, each with send_count equal to its index, plus a type-8 row; the
            // job on rows[0] hides p0.
            rows[i] = Rows.msg(jid, 0, "p" + i, 0, "send_count", i, "status", 0);
        }
        Rows.msg(jid, 0, "call", 8);
        row("deleted_chat_jobs", "key_remote_jid", jid, "deleted_message_id", rows[0]);
        MessageStore2.MessageCursor page = store.getMessageCursor(jid, 1);
        // The page holds p1 to p4 (4 rows) and leaves out both the hidden p0 and the type-8 row;
        // ref is the newest, rows[4].
        assertEquals(4, page.cursor.getCount());
        assertEquals(rows[4], page.ref);
        page = store.getMessageCursorIndexed(jid, 1, 2);
        // For the indexed page, ref plus the row count equals rows[3] + 2, and a window of one
        // around rows[3] holds 3 rows.
        assertEquals(rows[3] + 2, page.ref + page.cursor.getCount());
        assertEquals(3, store.getMessagesAround(jid, rows[3], 1).cursor.getCount());
        assertEquals(4, store.countMessages(jid));
        assertTrue(jid.equals(store.getMessageJid(rows[2])) && store.getMessageJid(Long.MAX_VALUE) == null);
        assertTrue(store.getChatJids().contains(jid) && !store.getChatJids().contains(STATUS));
        assertTrue(store.isMessageHidden(key(jid, false, "p0")) && !store.isMessageHidden(key(jid, false, "p1")));
        assertEquals(3, store.getSendCount(key(jid, false, "p3")));
        // Three keys are asked for, but only 2 messages come back, because the hidden p0 is left
        // out.
        assertEquals(2, store.getMessages(Arrays.asList(key(jid, false, "p1"), key(jid, false, "p0"), key(jid, false, "p2"))).size());
        String chat = "imp@s.example.net";
        store.storeMessage(text(chat, false, "i1", "plain"));
        TextMessage mention = text(chat, false, "i2", "look");
        mention.mentionedJids = Collections.singletonList(me());
        store.storeMessage(mention);
        store.storeMessage(text(chat, false, "i3", "plain"));
        // Of the three messages in the chat, only i2 mentions me() and only it counts as
        // important.
        assertEquals(Collections.singletonList(mention), store.getImportantMessages(chat));
    }

    /** A request message as the app receives it: its payment row, then the message carrying it. */
    private PaymentTransaction request(String jid, boolean fromMe, String id, String sender) {
        // Every request starts with status 12; the later tests compare against this value when a
        // request must stay unchanged.
        row("pay_transactions", "id", "t-" + id, "key_remote_jid", jid, "key_from_me", fromMe ? 1 : 0, "key_id", id, "status", 12, "sender_jid", sender);
        TextMessage m = with(new TextMessage(key(jid, fromMe, id), NOW), "pay me " + id, fromMe ? null : sender);
        m.paymentTransactionId = "t-" + id;
        // The transaction is looked up by the message key id, not by "t-" + id, and is attached
        // before storing.
        m.paymentTransaction = PaymentTransactionStore.getInstance().getTransaction(id, null);
        store.storeMessage(m);
        return m.paymentTransaction;
    }

    @Test
    public void handlesPaymentRequests() throws Exception {
        String jid = "pay@s.example.net";
        PaymentTransaction declined = request(jid, false, "r1", jid);
        assertEquals("pay me r1", store.getPaymentRequestText(declined));
        // A decline from me in an individual chat marks r1's transaction with status 15.
        assertTrue(store.markRequestPaymentMessageHandled(new PaymentRequestDeclinedMessage(key(jid, true, "h1"), NOW, (byte) 0), "r1"));
        assertEquals(15, q("SELECT status FROM pay_transactions WHERE key_id='r1'"));
        request(jid, false, "r2", jid);
        // The conversation gets a delete job and its cached last message and caches are cleared,
        // yet handling r2 still finds the request and marks it 15.
        ConversationDeleter.getInstance().createJob(jid, true, null, false);
        store.chatCache.get(jid).lastMessage = null;
        MessageCaches.getInstance().invalidate(jid);
        assertTrue(store.markRequestPaymentMessageHandled(new PaymentRequestDeclinedMessage(key(jid, true, "h2"), NOW, (byte) 0), "r2"));
        assertEquals(15, q("SELECT status FROM pay_transactions WHERE key_id='r2'"));
        String update = "\"type\":\"payment-status\",\"id\":\"t-r2\"";
        // The payment-status request shows up only after a delay, so the loop polls for at most
        // 100 × 10 ms before asserting.
        for (int i = 0; i < 100 && !sent().contains(update); i++) {
            Thread.sleep(10);
        }
        assertTrue(sent().contains(update));

        String other = "pay2@s.example.net";
        request(other, true, "r3", me());
        TextMessage payment = text(other, false, "pm", "paid");
        payment.paymentTransactionId = "UNSET";
        store.updatePaymentTransactionId(payment, "t-pm", true);
        // The first call replaces "UNSET" with "t-pm", and the second call with "t-other" does not
        // change it.
        store.updatePaymentTransactionId(payment, "t-other", true);
        assertEquals("t-pm", payment.paymentTransactionId);
        PaymentTransaction paid = payment.paymentTransaction = new PaymentTransaction();
        paid.id = "t-pm";
        paid.requestMessageId = "r3";
        // A payment whose requestMessageId is r3 moves r3's transaction to status 17.
        store.markRequestPaymentMessageFulfilled(payment);
        assertEquals(17, q("SELECT status FROM pay_transactions WHERE key_id='r3'"));

        String group = "pg-1@g.example.net";
        request(group, false, "r4", "c@s.example.net");
        // Cancelling the group sender's requests sets r4's transaction status to 13 and produces a
        // change-16 notice for r4.
        store.cancelPaymentRequests(group, "c@s.example.net");
        ShadowLooper.idleMainLooper();
        assertEquals(13, ((FMessage) store.getMessageByKey(key(group, false, "r4"))).paymentTransaction.status);
        assertTrue(notices.contains("16:r4"));
    }

    /** Group?, request from me, answer from me, decline (else cancel), request sender is me: handled. */
    @Test
    public void declineAndCancelRules() {
        // Trace of row 1: in a group, with neither the request nor the decline from me and the
        // request sender not me, the request is not handled and stays at 12; row 6 differs from
        // row 5 only in the request sender being me(), which makes the cancel handled.
        Object[][] cases = {
                {false, false, false, true, false, true},
                {true, false, false, true, false, false},
                {true, true, false, true, false, true},
                {true, false, true, true, false, true},
                {false, false, false, false, false, true},
                {true, false, false, false, false, false},
                {true, false, false, false, true, true},
        };
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            // The jid suffix picks a group chat or an individual chat for each case, so groups and
            // individual chats never share fixtures.
            String jid = "rule" + i + ((boolean) c[0] ? "-1@g.example.net" : "@s.example.net");
            request(jid, (boolean) c[1], "q" + i, (boolean) c[4] ? me() : jid);
            FMessage.Key answer = key(jid, (boolean) c[2], "a" + i);
            FMessage handled = (boolean) c[3] ? new PaymentRequestDeclinedMessage(answer, NOW, (byte) 0) : new PaymentRequestCancelledMessage(answer, NOW, (byte) 0);
            assertEquals("case " + i, c[5], store.markRequestPaymentMessageHandled(handled, "q" + i));
            // A handled decline gives status 15, a handled cancel 18, and an unhandled case keeps
            // 12.
            assertEquals("case " + i, (boolean) c[5] ? ((boolean) c[3] ? 15 : 18) : 12, q("SELECT status FROM pay_transactions WHERE key_id=?", "q" + i));
        }
    }

    /** The server's receipt: status before, whether it takes it, status after; then a broadcast's copies and an own status. */
    @Test
    public void serverReceiptNeverLowersStatus() {
        // Each row is status before, 1 if the receipt is taken, status after: starting at 0 or 1
        // the status becomes 4, while 4, 5 and 13 stay as they are and the call returns false.
        int[][] cases = {{0, 1, 4}, {1, 1, 4}, {4, 0, 4}, {5, 0, 5}, {13, 0, 13}};
        for (int[] c : cases) {
            TextMessage m = text("rcpt@s.example.net", true, "st" + c[0], "x");
            m.setStatus(c[0]);
            store.storeMessage(m);
            assertEquals(c[1] == 1, store.handleReceivedByServer(m.key, 1, 99L));
            assertEquals(c[2], q("SELECT status FROM messages WHERE key_id=? AND key_remote_jid=?", m.key.id, m.key.remoteJid));
        }
        // A key that is not from me is rejected, even though a message with the same id exists
        // from me.
        assertFalse(store.handleReceivedByServer(key("rcpt@s.example.net", false, "st0"), 1, 99L));
        FMessage list = with(text("list2@broadcast", true, "bc", "x"), "x", "p@s.example.net,q@s.example.net");
        store.storeMessage(list);
        assertTrue(store.handleReceivedByServer(list.key, 2, 55L));
        // Three rows carry key id bc, the list message and one copy for each of its two
        // recipients, and all of them get status 4, server time 55 and recipient_count 2.
        assertEquals(3, q("SELECT COUNT(*) FROM messages WHERE key_id='bc' AND status=4 AND receipt_server_timestamp=55 AND recipient_count=2"));
        FMessage own = text(STATUS, true, "os", "me");
        store.storeMessage(own);
        assertTrue(store.handleReceivedByServer(own.key, 0, 66L));
        // A receipt for the own status stores its server time 66 in the status_list row whose
        // key_remote_jid is empty.
        assertEquals(own.rowId, q("SELECT message_table_id FROM status_list WHERE key_remote_jid='' AND timestamp=66"));
        // A chat message's receipt leaves the own status's time alone.
        TextMessage later = text("rcpt@s.example.net", true, "st-later", "x");
        store.storeMessage(later);
        assertTrue(store.handleReceivedByServer(later.key, 1, 77L));
        assertEquals(own.rowId, q("SELECT message_table_id FROM status_list WHERE key_remote_jid='' AND timestamp=66"));
    }

    /** The job's deleted and starred ids relative to the row, its categories; the row starred, its type; shown. */
    @Test
    public void visibilityThresholds() {
        // Trace: in row 2 the job ends one below the row, so the row shows; in row 4 a starred row
        // is hidden by a starred id at the row itself; rows 6 and 7 differ only in whether the
        // categories list contains "3" for the type-3 row; row 8 shows that a type-8 row is never
        // counted, even with no job.
        Object[][] cases = {
                {null, null, null, 0, 0, true},
                {0, 0, null, 0, 0, false},
                {-1, 0, null, 0, 0, true},
                {0, -1, null, 1, 0, true},
                {0, 0, null, 1, 0, false},
                {0, 0, "[\"1\",\"2\"]", 0, 3, true},
                {0, 0, "[\"1\",\"3\"]", 0, 3, false},
                {null, null, null, 0, 8, false},
        };
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            String jid = "thr" + i + "@s.example.net";
            long id = Rows.msg(jid, 0, "v", (int) c[4], "starred", c[3], "status", 0);
            // With a null offset, no job row is inserted for that chat.
            if (c[0] != null) {
                row("deleted_chat_jobs", "key_remote_jid", jid, "deleted_message_id", id + (int) c[0], "deleted_starred_message_id", id + (int) c[1], "deleted_message_categories", c[2]);
            }
            int shown = (boolean) c[5] ? 1 : 0;
            // countMessages and the first cursor page must agree on every case, whether the row is
            // shown or not.
            assertEquals("case " + i, shown, store.countMessages(jid));
            assertEquals("case " + i, shown, store.getMessageCursor(jid, 1).cursor.getCount());
        }
        Rows.msg("pushed@s.example.net", 1, "np", 0, "needs_push", 2, "status", 0);
        Rows.msg("list9@broadcast", 1, "np", 0, "needs_push", 2, "status", 0);
        // A needs_push 2 row from me is hidden in an individual chat but shown in a broadcast
        // list.
        assertEquals(0, store.getMessageCursor("pushed@s.example.net", 1).cursor.getCount());
        assertEquals(1, store.getMessageCursor("list9@broadcast", 1).cursor.getCount());
    }

    /** The example of regenerateStatusList: five rows of a sender, read up to between the 2nd and the 3rd. */
    @Test
    public void regeneratesStatusCounts() throws Exception {
        String sender = "regen@s.example.net";
        long[] rows = new long[5];
        for (int i = 0; i < 5; i++) {
            rows[i] = Rows.msg(STATUS, 0, "rg" + i, 0, "remote_resource", sender);
            // The gap rows go to another chat, so the ids of the sender's statuses are not
            // consecutive, and rows[1] + 1 is not one of them.
            Rows.msg("gap@s.example.net", 0, "gap" + i, 0);
        }
        // The type-15 row is stored after the others but does not become messageTableId, which
        // stays at rows[4].
        Rows.msg(STATUS, 0, "rg15", 15, "remote_resource", sender);
        StatusInfo old = new StatusInfo(StatusStore.getInstance().clock, sender);
        old.lastReadMessageTableId = rows[1] + 1;
        old.lastReadReceiptSentMessageTableId = rows[0];
        StatusInfo fresh = onStore(() -> store.regenerateStatusList(old));
        // The last-read id falls back from rows[1] + 1 to rows[1]; the three rows after it are
        // unseen, with the first unread at rows[2] and the autodownload limit at rows[3]; rows[0]
        // is kept as the receipt id; the total is 5 because rg15 is not counted.
        assertArrayEquals(new long[]{5, rows[1], 3, rows[2], rows[3], rows[0], rows[4]}, new long[]{fresh.totalCount, fresh.lastReadMessageTableId,
                fresh.unseenCount, fresh.firstUnreadMessageTableId, fresh.autodownloadLimitMessageTableId, fresh.lastReadReceiptSentMessageTableId, fresh.messageTableId});
        // A sender with no status rows gets null instead of a StatusInfo.
        assertNull(onStore(() -> store.regenerateStatusList(new StatusInfo(StatusStore.getInstance().clock, "none@s.example.net"))));
    }

    /** Batches: a full run, a cancelled one, the kept marker, and the fallback. */
    @Test
    public void deletesInBatches() throws Exception {
        String jid = "batch@s.example.net";
        // The marker is a row from me with status 6 and media_size 19, followed by bt0 to bt4 and
        // then bt5 as last.
        long marker = Rows.msg(jid, 1, "m", 0, "status", 6, "media_size", 19);
        for (int i = 0; i < 5; i++) {
            Rows.msg(jid, 0, "bt" + i, 0);
        }
        long last = Rows.msg(jid, 0, "bt5", 0);
        ConversationDeleteService listener = new ConversationDeleteService();
        // A listener that was destroyed before the run makes deleteMessageBatches return false,
        // and all 7 rows are still there.
        listener.onDestroy();
        ConversationDeleter.DeleteJob keep = new ConversationDeleter.DeleteJob(1, jid, 2, last - 1, 1, null, false);
        assertFalse(onStore(() -> store.deleteMessageBatches(keep, listener)));
        assertEquals(7, q("SELECT COUNT(*) FROM messages WHERE key_remote_jid=?", jid));
        // With a live listener, the keep job leaves only the marker and last, 2 rows, with the
        // marker as the lowest id.
        assertTrue(onStore(() -> store.deleteMessageBatches(keep, new ConversationDeleteService())));
        assertEquals(marker, q("SELECT MIN(_id) FROM messages WHERE key_remote_jid=?", jid));
        assertEquals(2, q("SELECT COUNT(*) FROM messages WHERE key_remote_jid=?", jid));
        ConversationDeleter.DeleteJob all = new ConversationDeleter.DeleteJob(2, jid, 0, last - 1, last - 1, null, false);
        // The all job removes the marker too, which leaves last as the only row below bt6.
        assertTrue(onStore(() -> store.deleteMessageBatches(all, new ConversationDeleteService())));
        assertEquals(last, q("SELECT MIN(_id) FROM messages WHERE key_remote_jid=?", jid));
        Rows.msg(jid, 0, "bt6", 8);
        // The fallback deletes up to last, so the minimum id becomes last + 1, which is the type-8
        // row bt6 inserted just before.
        assertTrue(onStore(() -> store.deleteMessagesFallback(new ConversationDeleter.DeleteJob(3, jid, 5, last, last, null, false))));
        assertEquals(last + 1, q("SELECT MIN(_id) FROM messages WHERE key_remote_jid=?", jid));
    }
}
