/*
 * Checks the raw SQL strings in MessageQueries against a Robolectric database that each test seeds
 * through the Rows helpers row and msg. Each test runs one query with bound parameters and
 * compares the returned column values in order, which pins down both filtering and sort order. The
 * run helper converts every argument with String.valueOf, because rawQuery binds only strings, and
 * it gathers one named column from each row. Every fixture uses its own jids, so rows inserted for
 * one query stay out of the others.
 */
package com.velvolio.data;

import static com.velvolio.data.Rows.*;
import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageQueriesTest {

    /** The given column of each row the query returns for these parameters. */
    private static List<String> run(String sql, String column, Object... args) {
        // Every argument becomes a string bind value, so a long such as 9_000_000_000_002L binds
        // as "9000000000002" and a null argument binds as the text "null".
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = String.valueOf(args[i]);
        }
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws on a column
        // name the query does not return.
        try (Cursor c = db().rawQuery(sql, params)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    @Test
    public void chatListJoinsTheNewestJobOfEachChat() {
        row("chat_list", "key_remote_jid", "cl1@s.example.net", "message_table_id", 1);
        row("chat_list", "key_remote_jid", "cl2@s.example.net", "message_table_id", 1);
        // cl1 gets two jobs, first one with the larger deleted_message_id 7 and a categories list,
        // then one with 5 and no categories; the assertions expect 5 and null categories, so the
        // join takes the job inserted later, not the larger id.
        row("deleted_chat_jobs", "key_remote_jid", "cl1@s.example.net", "deleted_message_id", 7, "deleted_message_categories", "[\"1\"]");
        row("deleted_chat_jobs", "key_remote_jid", "cl1@s.example.net", "deleted_message_id", 5);
        // The underscore in the LIKE pattern matches a single character, which limits the rows to
        // cl1 and cl2, and ORDER BY puts cl1 first; cl2 has no job, so its joined columns are
        // null.
        try (Cursor c = db().rawQuery(MessageQueries.chatListQuery + " WHERE key_remote_jid LIKE 'cl_@s.example.net' ORDER BY key_remote_jid", null)) {
            assertTrue(c.moveToNext());
            assertEquals(5, c.getLong(c.getColumnIndexOrThrow("fix_deleted_message_id")));
            assertTrue(c.isNull(c.getColumnIndexOrThrow("fix_deleted_message_categories")));
            assertTrue(c.moveToNext());
            assertTrue(c.isNull(c.getColumnIndexOrThrow("fix_deleted_message_id")));
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void receiptAndLatestLocationWindows() {
        String jid = "rc@s.example.net";
        // r0's row id is the lower bound and r0 itself is not returned, so the bound is exclusive;
        // r3 differs from r2 only in lacking origin=1, and the expected list leaves it out.
        long bound = msg(jid, 1, "r0", 0);
        msg(jid, 1, "r1", 0);
        msg(jid, 0, "r2", 2, "origin", 1);
        msg(jid, 0, "r3", 2);
        // The six parameters follow the query's placeholder order: the jid, the row bound, and
        // then the jid four more times.
        assertEquals(Arrays.asList("r1", "r2"), run(MessageQueries.receiptStatusQuery, "key_id", jid, bound, jid, jid, jid, jid));

        String group = "loc-1@s.example.net";
        msg(group, 0, "l1", 5, "remote_resource", "a@s.example.net", "timestamp", 2000);
        msg(group, 0, "l2", 5, "remote_resource", "a@s.example.net", "timestamp", 3000);
        msg(group, 0, "l3", 5, "remote_resource", "b@s.example.net", "timestamp", 3000);
        msg(group, 0, "l4", 5, "remote_resource", "c@s.example.net", "timestamp", 1000);
        msg(group, 0, "l5", 5, "timestamp", 3000);
        msg(group, 1, "l6", 5, "remote_resource", "d@s.example.net", "timestamp", 3000);
        // Trace with lower time 1500: a has l1 at 2000 and l2 at 3000, and only l2 is kept; c's l4
        // at 1000 is too old; l5 without remote_resource and l6 with key_from_me 1 are dropped; l3
        // and l2 tie at 3000 and come back with the later-inserted l3 first.
        assertEquals(Arrays.asList("l3", "l2"), run(MessageQueries.latestMessagesPerResourceQuery, "key_id", group, 1500));
    }

    @Test
    public void callLogPagesAndMissedCalls() {
        String jid = "call@s.example.net";
        for (int i = 1; i <= 3; i++) {
            long id = msg(jid, 0, "c" + i, 8);
            row("call_logs", "message_row_id", id, "transaction_id", "t" + i, "timestamp", 9_000_000_000_000L + i, "call_result", i == 2 ? 5 : 2);
        }
        // c4's log has the newest timestamp but its message row has type 0; since offset 1 and
        // count 2 give c2 and c1, the query lists only c3, c2, c1 in that order and leaves c4 out.
        row("call_logs", "message_row_id", msg(jid, 0, "c4", 0), "call_result", 2, "timestamp", 9_000_000_000_009L);
        // LIMIT binds the offset first, then the count; the newest log comes first.
        assertEquals(Arrays.asList("c2", "c1"), run(MessageQueries.callLogMessagesQuery, "key_id", 1, 2));
        // Only t3 is returned: t1 is older than the bound, t2's log has call_result 5, and the c4
        // log does not appear.
        assertEquals(Arrays.asList("t3"), run(MessageQueries.missedCallMessagesQuery, "transaction_id", 9_000_000_000_002L));
    }

    @Test
    public void pendingAndSentMessages() {
        long bound = msg("s0@s.example.net", 1, "s0", 0);
        msg("s1@s.example.net", 1, "s1", 0, "status", 77, "timestamp", 6000);
        msg("s2@s.example.net", 1, "s2", 0, "status", 77, "timestamp", 5000, "needs_push", 2);
        msg("s3@broadcast", 1, "s3", 0, "status", 77, "timestamp", 5000, "needs_push", 2);
        msg("s4@s.example.net", 0, "s4", 0, "status", 77, "timestamp", 5000);
        msg("s8@s.example.net", 1, "s8", 0, "status", 77, "timestamp", 5000, "needs_push", null);
        msg("s1@s.example.net", 1, "s5", 0, "status", 4, "timestamp", 100);
        msg("s1@s.example.net", 1, "s6", 0, "status", 5, "timestamp", 150);
        msg("s1@s.example.net", 1, "s7", 0, "status", 4, "timestamp", 200);
        // Trace: s1 and s3 pass; s2 is dropped for needs_push 2 while the broadcast s3 with the
        // same value stays; s4 is not from me; s8 with needs_push null is dropped too; s3 at 5000
        // comes before s1 at 6000.
        assertEquals(Arrays.asList("s3@broadcast", "s1@s.example.net"), run(MessageQueries.pendingSentJidsQuery, "key_remote_jid", 77, 0));
        // s5 and s7, both with status 4, are returned, while s6 with status 5 and every status-77
        // row are left out; s0, the bound row, is not returned either.
        assertEquals(Arrays.asList("s5", "s7"), run(MessageQueries.sentMessagesByStatusQuery, "key_id", 5, bound));
        String jid = "s1@s.example.net";
        // With time bounds 100 and 6000, s5 at exactly 100 and s1 at exactly 6000 are both left
        // out, while s6 at 150 and s7 at 200 come back in that order.
        assertEquals(Arrays.asList("s6", "s7"), run(MessageQueries.sentMessagesInRangeQuery, "key_id", jid, 78, 100, 6000, jid, jid, jid, jid));
    }

    @Test
    public void statusAndUnreadReceiptWindows() {
        String sender = "sr@s.example.net";
        long first = msg("status@broadcast", 0, "st1", 1, "remote_resource", sender);
        msg("status@broadcast", 0, "st2", 1, "remote_resource", sender);
        msg("status@broadcast", 0, "st3", 0, "remote_resource", sender);
        long last = msg("status@broadcast", 0, "st4", 15, "remote_resource", sender);
        msg("status@broadcast", 0, "st5", 0, "remote_resource", sender);
        row("status_list", "key_remote_jid", sender, "last_read_receipt_sent_message_table_id", first, "last_read_message_table_id", last);
        // Between the receipt-sent id st1 and the last-read id st4, st4 itself is left out for its
        // type 15 and st5 lies beyond it; st3 and st2 come back newest first.
        assertEquals(Arrays.asList("st3", "st2"), run(MessageQueries.statusReceiptMessagesQuery, "key_id"));

        String jid = "unread@s.example.net";
        first = msg(jid, 0, "u1", 0);
        msg(jid, 0, "u2", 0);
        msg(jid, 0, "u3", 8);
        msg(jid, 1, "u4", 0);
        last = msg(jid, 0, "u5", 10);
        msg(jid, 0, "u6", 0);
        row("chat_list", "key_remote_jid", jid, "last_read_receipt_sent_message_table_id", first, "last_read_message_table_id", last);
        // Between u1 and u5 only u2 is returned: u3 has type 8, u4 is from me, and u5 has type 10.
        assertEquals(Arrays.asList("u2"), run(MessageQueries.unreadReceiptMessagesQuery, "key_id"));
    }
}
