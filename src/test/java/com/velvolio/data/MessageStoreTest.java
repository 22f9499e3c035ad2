/*
 * Exercises MessageStore against rows written straight into the messages database through the Rows
 * helpers. It covers reading by key, by row id and from cursors, mapping media_wa_type to message
 * classes, hiding rows covered by deleted_chat_jobs, decoding serialized media data, and adding
 * messages to the cache and chat list. Each test uses jids of its own, so rows and chats from
 * other tests don't meet in the shared store, and reloadChats runs before checks that read the
 * chat list cache.
 */
package com.velvolio.data;

import static com.velvolio.data.Rows.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.os.Environment;

import com.velvolio.MediaData;
import com.velvolio.files.FileManager;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.message.LiveLocationMessage;
import com.velvolio.protocol.message.SystemMessage;
import com.velvolio.protocol.messages.CallLogMessage;
import com.velvolio.protocol.messages.ImageMessage;
import com.velvolio.protocol.messages.MediaMessage;
import com.velvolio.protocol.messages.MissedCallMessage;
import com.velvolio.protocol.messages.TextMessage;
import com.velvolio.protocol.messages.VideoMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    /**
     * One instance shared by all tests; the assertSame checks rely on it handing back the object
     * it cached for a key already read.
     */
    private final MessageStore store = MessageStore.getInstance();

    /**
     * Builds a MediaData with only its file set, to be serialized into thumb_image.
     */
    private static MediaData media(String path) {
        MediaData data = new MediaData();
        data.file = new File(path);
        return data;
    }

    @Test
    public void readsMessageByKeyAndByRowId() throws Exception {
        String jid = "read@s.example.net";
        // The quoted message lives in messages_quotes, and the message reaches it through
        // quoted_row_id.
        long quote = row("messages_quotes", "key_remote_jid", jid, "key_from_me", 0, "key_id", "q1", "media_wa_type", 0, "data", "quoted");
        // Joined to the message by its id t1, given below as payment_transaction_id.
        row("pay_transactions", "id", "t1", "key_id", "m1", "status", 12);
        // From me with media_wa_type 1, so it reads as an ImageMessage; a needs_push of 2 is
        // asserted to read as true.
        long id = msg(jid, 1, "m1", 1, "thumb_image", serialize(media("Media/Images/a.jpg")), "media_caption", "cap",
                "media_size", 42L, "raw_data", new byte[]{1, 2}, "needs_push", 2, "mentioned_jids", "a@s.example.net,b@s.example.net",
                "payment_transaction_id", "t1", "quoted_row_id", quote);
        ImageMessage m = store.getMessageByKey(new FMessage.Key(jid, true, "m1"));
        assertEquals("cap", m.caption);
        assertEquals(42L, m.getMediaSize());
        // The stored relative path comes back resolved through FileManager's media root.
        assertEquals(FileManager.instance.getMediaFile("Media/Images/a.jpg"), m.mediaData.file);
        assertArrayEquals(new byte[]{1, 2}, m.getRawData());
        assertTrue(m.needsPush);
        assertEquals(Arrays.asList("a@s.example.net", "b@s.example.net"), m.mentionedJids);
        assertEquals(12, m.paymentTransaction.status);
        assertEquals("quoted", m.quotedMessage.getText());
        // Reading by row id returns the very object cached by the key read above.
        assertSame(m, store.getMessageById(id));
        // A type 0 row with no data column reads with empty text, not null.
        assertEquals("", ((FMessage) store.getMessageById(msg(jid, 0, "m2", 0))).getText());
        // The from-me flag is part of the key, so the same jid and id with false finds nothing.
        assertNull(store.getMessageByKey(new FMessage.Key(jid, false, "m1")));
    }

    @Test
    public void readsEachRowAsTheKindItWasStoredAs() throws Exception {
        String jid = "kinds@s.example.net";
        // Each case is media_wa_type, status and expected class: type 7 gives a plain FMessage,
        // and status 6 on a type 0 row gives a SystemMessage.
        Object[][] cases = {
                {0, 0, TextMessage.class}, {1, 0, ImageMessage.class}, {2, 0, MediaMessage.class}, {3, 0, VideoMessage.class},
                {5, 0, LiveLocationMessage.class}, {8, 0, CallLogMessage.class}, {10, 0, MissedCallMessage.class},
                {0, 6, SystemMessage.class}, {7, 0, FMessage.class},
        };
        for (Object[] c : cases) {
            // media_size 19 is written for every case, but only the SystemMessage reads it, as its
            // action.
            long id = msg(jid, 0, "k" + c[0] + c[1], (int) c[0], "status", c[1], "media_size", 19);
            // Call log rows are linked to every row by message_row_id, but only the call types
            // pick them up.
            row("call_logs", "message_row_id", id, "transaction_id", "c" + id);
            row("missed_call_logs", "message_row_id", id, "transaction_id", "c" + id);
            FMessage m = store.getMessageById(id);
            assertEquals(c[2], m.getClass());
            if (m instanceof CallLogMessage) {
                assertEquals("c" + id, ((CallLogMessage) m).callLogs.get(0).transactionId);
            } else if (m instanceof MissedCallMessage) {
                assertEquals("c" + id, ((MissedCallMessage) m).calls.get(0).transactionId);
            } else if (m instanceof SystemMessage) {
                assertEquals(19, ((SystemMessage) m).action);
            }
        }
        // An unreadable thumbnail turns a typed row into a type 0 row, in the table too.
        long id = msg(jid, 0, "bad", 1, "thumb_image", new byte[]{1, 2, 3}, "data", "x");
        assertEquals(TextMessage.class, store.getMessageById(id).getClass());
        try (Cursor c = byId(id)) {
            // Column 8 of Rows.SELECT is media_wa_type and column 17 is thumb_image, so the read
            // rewrote the stored row to type 0 and cleared the thumbnail.
            assertEquals(0, c.getInt(8));
            assertTrue(c.isNull(17));
        }
    }

    /** The deleted_chat_jobs rule, in the SQL of the reads and of the queries and in isMessageDeleted. */
    @Test
    public void visibilityRule() {
        // job's deleted id and starred id relative to the row (null: no job), categories, starred,
        // type, visible to the SQL, deleted in memory
        Object[][] cases = {
                {null, null, null, 0, 0, true, false},
                {0, 0, null, 0, 0, false, true},
                {-1, 0, null, 0, 0, true, false},
                {0, -1, null, 1, 0, true, false},
                {0, 0, null, 1, 0, false, true},
                {0, 0, "[\"1\",\"2\"]", 0, 3, true, false},
                {0, 0, "[\"1\",\"3\"]", 0, 3, false, true},
                {0, 0, null, 0, 8, false, false},
        };
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            String jid = "vis" + i + "@s.example.net";
            // The case's fourth value sets starred and its fifth the type.
            long id = msg(jid, 0, "v", (int) c[4], "starred", c[3]);
            row("chat_list", "key_remote_jid", jid, "message_table_id", id);
            if (c[0] != null) {
                // A job whose deleted id lies past the row is written before the case's own job;
                // the case with a deleted id one below the row still expects it visible, so the
                // later job decides.
                row("deleted_chat_jobs", "key_remote_jid", jid, "deleted_message_id", id + 9, "deleted_message_categories", null);
                // Ids are offsets from the row: 0 puts the job's bound on the row itself, -1 just
                // below it.
                row("deleted_chat_jobs", "key_remote_jid", jid, "deleted_message_id", id + (int) c[0],
                        "deleted_starred_message_id", id + (int) c[1], "deleted_message_categories", c[2]);
            }
            boolean visible = (boolean) c[5];
            // Reads by row id and by key must agree with the SQL query on visibility.
            assertEquals(jid, visible, store.getMessageById(id) != null);
            assertEquals(jid, visible, store.getMessageByKey(new FMessage.Key(jid, false, "v")) != null);
            // The query binds the jid in five places.
            try (Cursor q = db().rawQuery(MessageQueries.visibleChatMessagesQuery, new String[]{jid, jid, jid, jid, jid})) {
                assertEquals(jid, visible ? 1 : 0, q.getCount());
            }
            // isMessageDeleted works from the chat list cache, so the cache must first take in the
            // job rows just written.
            reloadChats();
            try (Cursor row = byId(id)) {
                FMessage m = MessageStore.readMessageFromCursor(store, row, new FMessage.Key(jid, false, "v"));
                // In the last case, type 8, the SQL hides the row, yet it is not deleted in
                // memory, so the two rules differ there.
                assertEquals(jid, c[6], store.isMessageDeleted(m));
            }
        }
    }

    @Test
    public void readsFromCursor() {
        String jid = "cursor@s.example.net";
        // Inserted first, so its row id is below id, and the job covering hidden leaves id
        // visible.
        long hidden = msg(jid, 0, "c2", 0);
        long id = msg(jid, 1, "c1", 0, "data", "hello");
        row("chat_list", "key_remote_jid", jid);
        row("deleted_chat_jobs", "key_remote_jid", jid, "deleted_message_id", hidden);
        reloadChats();
        // A cursor holding only _id is enough, and the message is read by that id.
        try (Cursor one = db().rawQuery("SELECT _id FROM messages WHERE _id=?", new String[]{String.valueOf(id)})) {
            one.moveToFirst();
            FMessage m = store.getMessageFromCursor(one, jid, false);
            assertEquals("hello", m.getText());
            try (Cursor full = byId(id)) {
                // A full row for a message already read returns the cached object.
                assertSame(m, store.getMessageFromCursor(full, jid, false));
            }
        }
        try (Cursor placeholder = byId(1)) {
            assertNull(store.getMessageFromCursor(placeholder, jid, true));
        }
        try (Cursor c = byId(hidden)) {
            assertNull(store.getMessageFromCursor(c, jid, false));
            // With the third argument true the job-covered row is let through, and it is then
            // cached under its key.
            FMessage shown = store.getMessageFromCursor(c, jid, true);
            assertEquals("c2", shown.key.id);
            assertSame(shown, store.getMessageByKey(shown.key));
        }
    }

    @Test
    public void decodesMediaData() throws Exception {
        String external = new File(Environment.getExternalStorageDirectory(), "Media/Images/e.jpg").getPath();
        // Each case pairs thumb_image bytes with the file expected after decoding: null, a
        // non-MediaData object or bytes that are no serialization decode to null. An absolute path
        // under another root is rebased at its Media part, a relative one is resolved against the
        // media root, and paths under external storage or elsewhere stay as they are.
        Object[][] cases = {
                {null, null},
                {serialize("not media"), null},
                {new byte[]{1, 2, 3}, null},
                {serialize(media("/old/root/Media/WhatsApp Images/a.jpg")), FileManager.instance.getMediaFile("Media/WhatsApp Images/a.jpg")},
                {serialize(media("Media/b.jpg")), FileManager.instance.getMediaFile("Media/b.jpg")},
                {serialize(media(external)), new File(external)},
                {serialize(media("/other/c.jpg")), new File("/other/c.jpg")},
        };
        for (Object[] c : cases) {
            MediaData data = store.decodeMediaData((byte[]) c[0]);
            assertEquals(c[1], data == null ? null : data.file);
        }
    }

    @Test
    public void addsMessageToCacheAndChatList() {
        FMessage.Key key = new FMessage.Key("add@s.example.net", true, "a1");
        FMessage m = new TextMessage(key, 5L);
        // Adding caches the message by key but creates no chat for a jid without one.
        store.addMessage(m);
        assertSame(m, store.getMessageByKey(key));
        assertNull(ChatListStore.instance.get(key.remoteJid));
        ChatInfo chat = new ChatInfo();
        chat.lastMessage = new TextMessage(key, 5L);
        ChatListStore.instance.put(key.remoteJid, chat);
        // With a chat present, this object replaces the chat's last message of the same key and
        // timestamp, and the older message at timestamp 4 does not displace it.
        store.addMessage(m);
        store.addMessage(new TextMessage(new FMessage.Key(key.remoteJid, true, "a0"), 4L));
        assertSame(m, chat.lastMessage);
    }

    @Test
    public void logsLastMessageInfo() {
        String jid = "log@s.example.net";
        long id = msg(jid, 0, "l1", 0);
        row("chat_list", "key_remote_jid", jid, "message_table_id", id);
        row("deleted_chat_jobs", "key_remote_jid", jid, "deleted_message_id", 1);
        // Logging runs for a chat with a job and for a jid with no chat, and the test only checks
        // that neither throws and that the row stays readable.
        store.logLastMessageInfo(jid);
        store.logLastMessageInfo("nothing@s.example.net");
        assertNotNull(store.getMessageById(id));
    }
}
