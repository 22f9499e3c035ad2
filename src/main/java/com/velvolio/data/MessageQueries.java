/*
 * Holds SQL text as static strings plus two builder methods; together they read message, chat
 * list, call log and receipt rows and select rows for batch deletion. No query runs here: callers
 * bind the ? placeholders in the order each statement lists them. Many message reads share one
 * visibility test against deleted_chat_jobs. For a chat's newest job, a row stays visible when its
 * _id is above the job's deleted id, or above its starred id and starred, or when the job names
 * categories that do not include the row's media_wa_type. hiddenByJobSelection negates that test,
 * taking the job values as bound arguments instead of looking them up. The strings are built once
 * in declaration order, so a string that uses another must be declared after it.
 */
package com.velvolio.data;

/**
 * Final and without mutable state: every string field is static final and set once when the class
 * initializes.
 */
public final class MessageQueries {

    /**
     * Created during class initialization, before the strings below; it has no fields, so the
     * queries are read through the class, not through this object.
     */
    public static final MessageQueries INSTANCE = new MessageQueries();

    /**
     * Appends what a chat page leaves out, binding nothing: call-log rows (type 8) always, and in
     * an individual chat the broadcast rows still waiting to be pushed (broadcastFilter).
     */
    static void appendVisibleFilter(StringBuilder sb, boolean individualChat) {
        // The leading AND means the builder must already end in a WHERE clause with at least one
        // condition, or the statement will not parse. Type 8 rows are the ones
        // callLogMessagesQuery and missedCallMessagesQuery read.
        sb.append(" AND media_wa_type!=8");
        // Only individual chats get broadcastFilter; for other chats, rows with needs_push=2 stay
        // in the result. Example with true: " AND media_wa_type!=8 AND (needs_push!=2 OR
        // key_remote_jid LIKE '%broadcast') ".
        if (individualChat) {
            sb.append(" AND ").append(broadcastFilter);
        }
        // The trailing space lets the caller append ORDER BY or another condition straight after
        // without running words together.
        sb.append(' ');
    }

    /**
     * The chat's rows that a deletion job hides, type 8 left out. Binds the jid, the job's deleted
     * and starred ids, and its categories twice ("null" for none).
     */
    static final String hiddenByJobSelection = "key_remote_jid=? AND media_wa_type!=8 AND NOT IFNULL((messages._id>? OR (messages._id>? AND messages.starred=1) OR (? IS NOT \"null\" AND ? NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)";

    /**
     * The rows of one deletion batch: those of hiddenByJobSelection from the batch's lowest _id up;
     * with keepMarker, all but the marker row. Binds as hiddenByJobSelection, then the batch ref,
     * and with keepMarker the marker's _id.
     */
    static String getBatchDeleteSelection(boolean keepMarker) {
        // hiddenByJobSelection takes five arguments, so the batch ref is the sixth and the marker
        // _id the seventh. A row is selected when NOT IFNULL(visible, 0) holds, so a visibility
        // result that comes out NULL becomes 0 and counts as hidden. Example with deleted id 100,
        // starred id 50, categories "null" and ref 60: _id 120 is kept, starred _id 80 is kept,
        // and unstarred _id 80 is selected. With keepMarker, the row whose _id equals the seventh
        // argument is skipped even when it matches.
        return hiddenByJobSelection + " AND _id>=?" + (keepMarker ? " AND _id!=?" : "");
    }

    /**
     * One row per chat_list entry; nothing is bound. The subquery keeps, for each key_remote_jid,
     * only the deleted_chat_jobs row with the highest _id, so jobs 3 and 7 for one chat give that
     * chat the values of job 7. The LEFT JOIN leaves the three fix_ columns NULL for chats with no
     * job. USING(key_remote_jid) merges the join column, which lets key_remote_jid stay
     * unqualified while the job columns carry the deleted_columns prefix.
     */
    static final String chatListQuery = "SELECT key_remote_jid, "
            + "message_table_id, "
            + "last_read_message_table_id, "
            + "last_read_receipt_sent_message_table_id, "
            + "archived, "
            + "sort_timestamp, "
            + "mod_tag, "
            + "gen, "
            + "my_messages, "
            + "plaintext_disabled, "
            + "vcard_ui_dismissed, "
            + "change_number_notified_message_id, "
            + "subject, "
            + "last_message_table_id, "
            + "unseen_message_count, "
            + "unseen_missed_calls_count, "
            + "unseen_row_count, "
            + "unseen_earliest_message_received_time, "
            + "last_important_message_table_id, "
            + "show_group_description, "
            + qualifyColumns("deleted_columns",
            "deleted_message_id AS fix_deleted_message_id, "
                    + "deleted_starred_message_id AS fix_deleted_starred_message_id, "
                    + "deleted_message_categories AS fix_deleted_message_categories") + " "
            + "FROM chat_list "
            + "LEFT JOIN (SELECT key_remote_jid, deleted_message_id, deleted_starred_message_id, "
            + "deleted_message_categories FROM deleted_chat_jobs "
            + "WHERE _id IN (SELECT MAX(_id) FROM deleted_chat_jobs GROUP BY key_remote_jid)) "
            + "AS deleted_columns USING(key_remote_jid)";

    /**
     * Returns the message row that chat_list.message_table_id points to for the one bound jid.
     * Columns carry the messages. prefix because chat_list also has key_remote_jid.
     * messageColumnsSelect cuts this string at its first " FROM ", which lands before FROM
     * messages,chat_list since the qualified list has no spaces after commas.
     * visibleChatMessagesQuery extends this string, so editing its columns or FROM clause changes
     * both.
     */
    static final String chatMessagesQuery = "SELECT "
            + qualifyColumns("messages",
            "key_from_me, "
                    + "key_id, "
                    + "status, "
                    + "needs_push, "
                    + "data, "
                    + "timestamp, "
                    + "media_url, "
                    + "media_mime_type, "
                    + "media_wa_type, "
                    + "media_size, "
                    + "media_name, "
                    + "media_caption, "
                    + "media_hash, "
                    + "media_duration, "
                    + "origin, "
                    + "latitude, "
                    + "longitude, "
                    + "thumb_image, "
                    + "remote_resource, "
                    + "raw_data, "
                    + "recipient_count, "
                    + "participant_hash, "
                    + "starred, "
                    + "quoted_row_id, "
                    + "mentioned_jids, "
                    + "multicast_id, "
                    + "edit_version, "
                    + "receipt_server_timestamp, "
                    + "media_enc_hash, "
                    + "payment_transaction_id, "
                    + "forwarded, "
                    + "preview_type, "
                    + "received_timestamp, "
                    + "_id") + " "
            + "FROM messages,chat_list "
            + "WHERE messages.key_remote_jid=chat_list.key_remote_jid "
            + "AND message_table_id=messages._id "
            + "AND chat_list.key_remote_jid=?";

    /** The full message select of the chat queries, up to its FROM. */
    static final String messageColumnsSelect = chatMessagesQuery.substring(0, chatMessagesQuery.indexOf(" FROM "));

    // Hides messages removed by the latest deleted_chat_jobs entry of the chat
    static final String visibleChatMessagesQuery = chatMessagesQuery + " AND "
            + "IFNULL("
            + "(messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) "
            + "OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) "
            + "AND messages.starred=1) "
            + "OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL "
            + "AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) "
            + "NOT LIKE '%\"'|| messages.media_wa_type ||'\"%'))"
            + ", 0)";

    /**
     * Binds the jid, an exclusive _id lower bound, then the jid four more times for the job
     * subqueries. Rows qualify when key_from_me=1, or when media_wa_type is 2 and origin is 1.
     * Each subquery takes the chat's newest job (ORDER BY _id DESC LIMIT 1). With no job, the id
     * thresholds fall back to 1 and the category subqueries give NULL, so that branch is false.
     * The LIKE pattern wraps the type in double quotes, so type 1 matches categories text
     * containing "1" but not text containing only "13".
     */
    static final String receiptStatusQuery = "SELECT "
            + "key_id, "
            + "key_from_me, "
            + "receipt_server_timestamp, "
            + "receipt_device_timestamp, "
            + "read_device_timestamp, "
            + "played_device_timestamp, "
            + "status "
            + "FROM messages "
            + "WHERE key_remote_jid=? AND (key_from_me=1 OR (media_wa_type="
            + Integer.toString(2) + " AND origin="
            + Integer.toString(1) + ")) "
            + "AND _id>?  "
            + "AND IFNULL("
            + "(messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) "
            + "OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) "
            + "AND messages.starred=1) "
            + "OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL "
            + "AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) "
            + "NOT LIKE '%\"'|| messages.media_wa_type ||'\"%'))"
            + ", 0)";

    /**
     * Binds the chat jid and an exclusive timestamp lower bound. The inner query finds, per
     * remote_resource, the highest _id among that chat's rows with key_from_me=0, media_wa_type=5
     * and a later timestamp. The join on both remote_resource and _id then returns those full
     * rows, newest first: resource A with rows 10 and 14 and resource B with row 12 give 14, then
     * 12. Rows with a NULL remote_resource fail the equality join and never appear, and no
     * deleted_chat_jobs test applies here.
     */
    static final String latestMessagesPerResourceQuery = "SELECT "
            + qualifyColumns("c",
            "key_from_me, "
                    + "key_id, "
                    + "status, "
                    + "needs_push, "
                    + "data, "
                    + "timestamp, "
                    + "media_url, "
                    + "media_mime_type, "
                    + "media_wa_type, "
                    + "media_size, "
                    + "media_name, "
                    + "media_caption, "
                    + "media_hash, "
                    + "media_duration, "
                    + "origin, "
                    + "latitude, "
                    + "longitude, "
                    + "thumb_image, "
                    + "remote_resource, "
                    + "raw_data, "
                    + "recipient_count, "
                    + "participant_hash, "
                    + "starred, "
                    + "quoted_row_id, "
                    + "mentioned_jids, "
                    + "multicast_id, "
                    + "edit_version, "
                    + "receipt_server_timestamp, "
                    + "media_enc_hash, "
                    + "payment_transaction_id, "
                    + "forwarded, "
                    + "preview_type, "
                    + "received_timestamp, "
                    + "_id") + " "
            + "FROM messages c INNER JOIN ( "
            + "SELECT remote_resource,max(_id) AS maxid FROM messages "
            + "WHERE key_remote_jid=? AND key_from_me=0 AND timestamp>? AND media_wa_type=5"
            + " GROUP BY remote_resource ) b "
            + "ON c.remote_resource=b.remote_resource AND c._id=b.maxid ORDER BY _id DESC";

    /**
     * Pages through call_logs newest first by call_logs._id, joined to the message each entry
     * points to and limited to media_wa_type 8. SQLite reads LIMIT ?,? as offset then count, so
     * binding 20 and 10 returns the 21st to 30th entries. Both tables have _id, hence the m.
     * prefix on the message columns. The message's key_remote_jid and transaction_id follow the
     * prefixed columns.
     */
    static final String callLogMessagesQuery = "SELECT "
            + qualifyColumns("m",
            "key_from_me, "
                    + "key_id, "
                    + "status, "
                    + "needs_push, "
                    + "data, "
                    + "timestamp, "
                    + "media_url, "
                    + "media_mime_type, "
                    + "media_wa_type, "
                    + "media_size, "
                    + "media_name, "
                    + "media_caption, "
                    + "media_hash, "
                    + "media_duration, "
                    + "origin, "
                    + "latitude, "
                    + "longitude, "
                    + "thumb_image, "
                    + "remote_resource, "
                    + "raw_data, "
                    + "recipient_count, "
                    + "participant_hash, "
                    + "starred, "
                    + "quoted_row_id, "
                    + "mentioned_jids, "
                    + "multicast_id, "
                    + "edit_version, "
                    + "receipt_server_timestamp, "
                    + "media_enc_hash, "
                    + "payment_transaction_id, "
                    + "forwarded, "
                    + "preview_type, "
                    + "received_timestamp, "
                    + "_id") + ", "
            + "m.key_remote_jid, "
            + "transaction_id "
            + "FROM call_logs cl "
            + "INNER JOIN messages m ON cl.message_row_id=m._id "
            + "WHERE media_wa_type=8 ORDER BY cl._id DESC LIMIT ?,?";

    /**
     * Returns the same columns as callLogMessagesQuery, for key_from_me=0 type 8 entries whose
     * call_result is 2 and whose call_logs timestamp is at or after the one bound argument.
     * cl.timestamp is qualified because messages has a timestamp column too. Only the newest 100
     * matches by call_logs._id come back; older matches are not returned.
     */
    static final String missedCallMessagesQuery = "SELECT "
            + qualifyColumns("m",
            "key_from_me, "
                    + "key_id, "
                    + "status, "
                    + "needs_push, "
                    + "data, "
                    + "timestamp, "
                    + "media_url, "
                    + "media_mime_type, "
                    + "media_wa_type, "
                    + "media_size, "
                    + "media_name, "
                    + "media_caption, "
                    + "media_hash, "
                    + "media_duration, "
                    + "origin, "
                    + "latitude, "
                    + "longitude, "
                    + "thumb_image, "
                    + "remote_resource, "
                    + "raw_data, "
                    + "recipient_count, "
                    + "participant_hash, "
                    + "starred, "
                    + "quoted_row_id, "
                    + "mentioned_jids, "
                    + "multicast_id, "
                    + "edit_version, "
                    + "receipt_server_timestamp, "
                    + "media_enc_hash, "
                    + "payment_transaction_id, "
                    + "forwarded, "
                    + "preview_type, "
                    + "received_timestamp, "
                    + "_id") + ", "
            + "m.key_remote_jid, "
            + "transaction_id "
            + "FROM call_logs cl "
            + "INNER JOIN messages m ON cl.message_row_id=m._id "
            + "WHERE key_from_me=0 AND media_wa_type=8 AND "
            + "call_result=2 AND cl.timestamp>=? "
            + "ORDER BY cl._id DESC LIMIT 100";

    /**
     * Keeps a row unless its needs_push is 2 and its key_remote_jid does not end in broadcast,
     * since LIKE '%broadcast' matches a suffix. A NULL needs_push makes the first test NULL, so
     * such a row passes only through the jid test. The three sent-message queries below and
     * appendVisibleFilter embed this text, so they all change with it.
     */
    static final String broadcastFilter =
            "(needs_push!=" + Integer.toString(2)
                    + " OR key_remote_jid LIKE '%broadcast')";

    /**
     * Binds a status value, matched exactly, and an exclusive timestamp lower bound. The job
     * subqueries correlate on messages.key_remote_jid, so each row is tested against the newest
     * job of its own chat and no jid is bound. There is no DISTINCT: a chat with three matching
     * rows yields its jid three times, in ascending timestamp order.
     */
    static final String pendingSentJidsQuery =
            "SELECT key_remote_jid FROM messages "
                    + "WHERE key_from_me=1 AND status=? AND timestamp>? AND " + broadcastFilter + " "
                    + "AND IFNULL("
                    + "(messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) "
                    + "OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) "
                    + "AND messages.starred=1) "
                    + "OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL "
                    + "AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) "
                    + "NOT LIKE '%\"'|| messages.media_wa_type ||'\"%'))"
                    + ", 0) "
                    + "ORDER BY timestamp ASC";

    /**
     * Binds an exclusive status upper bound and an exclusive _id lower bound. Columns stay
     * unqualified because messages is the only table in the outer FROM; inside the subqueries, _id
     * refers to deleted_chat_jobs. Rows from every chat are scanned with the same correlated job
     * test as pendingSentJidsQuery and returned in ascending _id order, so the last row holds the
     * largest _id. key_remote_jid comes last in each row.
     */
    static final String sentMessagesByStatusQuery =
            "SELECT "
                    + "key_from_me, "
                    + "key_id, "
                    + "status, "
                    + "needs_push, "
                    + "data, "
                    + "timestamp, "
                    + "media_url, "
                    + "media_mime_type, "
                    + "media_wa_type, "
                    + "media_size, "
                    + "media_name, "
                    + "media_caption, "
                    + "media_hash, "
                    + "media_duration, "
                    + "origin, "
                    + "latitude, "
                    + "longitude, "
                    + "thumb_image, "
                    + "remote_resource, "
                    + "raw_data, "
                    + "recipient_count, "
                    + "participant_hash, "
                    + "starred, "
                    + "quoted_row_id, "
                    + "mentioned_jids, "
                    + "multicast_id, "
                    + "edit_version, "
                    + "receipt_server_timestamp, "
                    + "media_enc_hash, "
                    + "payment_transaction_id, "
                    + "forwarded, "
                    + "preview_type, "
                    + "received_timestamp, "
                    + "_id, key_remote_jid "
                    + "FROM messages "
                    + "WHERE key_from_me=1 AND status<? AND _id>? AND " + broadcastFilter + " "
                    + "AND IFNULL("
                    + "(messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) "
                    + "OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) "
                    + "AND messages.starred=1) "
                    + "OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL "
                    + "AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) "
                    + "NOT LIKE '%\"'|| messages.media_wa_type ||'\"%'))"
                    + ", 0) "
                    + "ORDER BY _id ASC";

    /**
     * Takes eight arguments in order: jid, exclusive status upper bound, timestamp lower and upper
     * bounds (both exclusive), then the jid four more times for the job subqueries. Example:
     * bounds 1000 and 2000 keep timestamps 1001 through 1999. A different value in the later slots
     * would test rows against another chat's job, so the same jid must fill all five.
     */
    static final String sentMessagesInRangeQuery =
            "SELECT "
                    + "key_from_me, "
                    + "key_id, "
                    + "status, "
                    + "needs_push, "
                    + "data, "
                    + "timestamp, "
                    + "media_url, "
                    + "media_mime_type, "
                    + "media_wa_type, "
                    + "media_size, "
                    + "media_name, "
                    + "media_caption, "
                    + "media_hash, "
                    + "media_duration, "
                    + "origin, "
                    + "latitude, "
                    + "longitude, "
                    + "thumb_image, "
                    + "remote_resource, "
                    + "raw_data, "
                    + "recipient_count, "
                    + "participant_hash, "
                    + "starred, "
                    + "quoted_row_id, "
                    + "mentioned_jids, "
                    + "multicast_id, "
                    + "edit_version, "
                    + "receipt_server_timestamp, "
                    + "media_enc_hash, "
                    + "payment_transaction_id, "
                    + "forwarded, "
                    + "preview_type, "
                    + "received_timestamp, "
                    + "_id, key_remote_jid "
                    + "FROM messages "
                    + "WHERE key_from_me=1 AND key_remote_jid=? AND status<? AND timestamp>? "
                    + "AND timestamp<? AND " + broadcastFilter + " "
                    + "AND IFNULL("
                    + "(messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) "
                    + "OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) "
                    + "AND messages.starred=1) "
                    + "OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL "
                    + "AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
                    + "WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) "
                    + "NOT LIKE '%\"'|| messages.media_wa_type ||'\"%'))"
                    + ", 0) "
                    + "ORDER BY timestamp ASC";

    /**
     * Binds nothing. Rows of the status@broadcast chat are joined to status_list by
     * remote_resource. Incoming rows qualify when their _id is above
     * last_read_receipt_sent_message_table_id and at or below last_read_message_table_id. Entries
     * whose sent mark is not above 0 are skipped, as are rows of type 15. Example: sent mark 40
     * and read mark 45 select _id 41 to 45 for that resource. The chat jid is added as
     * messages_key_remote_jid, and rows come highest _id first, at most 4096.
     */
    static final String statusReceiptMessagesQuery = "SELECT "
            + qualifyColumns("messages",
            "key_from_me, "
                    + "key_id, "
                    + "status, "
                    + "needs_push, "
                    + "data, "
                    + "timestamp, "
                    + "media_url, "
                    + "media_mime_type, "
                    + "media_wa_type, "
                    + "media_size, "
                    + "media_name, "
                    + "media_caption, "
                    + "media_hash, "
                    + "media_duration, "
                    + "origin, "
                    + "latitude, "
                    + "longitude, "
                    + "thumb_image, "
                    + "remote_resource, "
                    + "raw_data, "
                    + "recipient_count, "
                    + "participant_hash, "
                    + "starred, "
                    + "quoted_row_id, "
                    + "mentioned_jids, "
                    + "multicast_id, "
                    + "edit_version, "
                    + "receipt_server_timestamp, "
                    + "media_enc_hash, "
                    + "payment_transaction_id, "
                    + "forwarded, "
                    + "preview_type, "
                    + "received_timestamp, "
                    + "_id") + ", "
            + "messages.key_remote_jid AS messages_key_remote_jid FROM messages,status_list "
            + "WHERE messages.key_remote_jid='status@broadcast' "
            + "AND messages.remote_resource=status_list.key_remote_jid "
            + "AND messages.key_from_me=0 "
            + "AND status_list.last_read_message_table_id>=messages._id "
            + "AND status_list.last_read_receipt_sent_message_table_id<messages._id "
            + "AND status_list.last_read_receipt_sent_message_table_id>0 "
            + "AND messages.media_wa_type != 15 "
            + "AND IFNULL("
            + "(messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) "
            + "OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) "
            + "AND messages.starred=1) "
            + "OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL "
            + "AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) "
            + "NOT LIKE '%\"'|| messages.media_wa_type ||'\"%'))"
            + ", 0) "
            + "ORDER BY messages._id DESC LIMIT 4096";

    /**
     * Uses the same read window as statusReceiptMessagesQuery, but over every chat_list row
     * matched by its own jid, and it also excludes media_wa_type 8 and 10. The job test correlates
     * on each row's key_remote_jid. Nothing is bound, and at most 4096 rows come back, highest _id
     * first.
     */
    static final String unreadReceiptMessagesQuery = "SELECT "
            + qualifyColumns("messages",
            "key_from_me, "
                    + "key_id, "
                    + "status, "
                    + "needs_push, "
                    + "data, "
                    + "timestamp, "
                    + "media_url, "
                    + "media_mime_type, "
                    + "media_wa_type, "
                    + "media_size, "
                    + "media_name, "
                    + "media_caption, "
                    + "media_hash, "
                    + "media_duration, "
                    + "origin, "
                    + "latitude, "
                    + "longitude, "
                    + "thumb_image, "
                    + "remote_resource, "
                    + "raw_data, "
                    + "recipient_count, "
                    + "participant_hash, "
                    + "starred, "
                    + "quoted_row_id, "
                    + "mentioned_jids, "
                    + "multicast_id, "
                    + "edit_version, "
                    + "receipt_server_timestamp, "
                    + "media_enc_hash, "
                    + "payment_transaction_id, "
                    + "forwarded, "
                    + "preview_type, "
                    + "received_timestamp, "
                    + "_id") + ", "
            + "messages.key_remote_jid AS messages_key_remote_jid "
            + "FROM messages,chat_list "
            + "WHERE messages.key_remote_jid=chat_list.key_remote_jid "
            + "AND messages.key_from_me=0 "
            + "AND chat_list.last_read_message_table_id>=messages._id "
            + "AND chat_list.last_read_receipt_sent_message_table_id<messages._id "
            + "AND chat_list.last_read_receipt_sent_message_table_id>0 "
            + "AND messages.media_wa_type!=8 "
            + "AND messages.media_wa_type!=10 "
            + "AND messages.media_wa_type != 15 "
            + "AND IFNULL("
            + "(messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) "
            + "OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) "
            + "AND messages.starred=1) "
            + "OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL "
            + "AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs "
            + "WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) "
            + "NOT LIKE '%\"'|| messages.media_wa_type ||'\"%'))"
            + ", 0) "
            + "ORDER BY messages._id DESC LIMIT 4096";

    // Prefixes every column of a comma separated list with the given table name
    private static String qualifyColumns(String table, String columns) {
        // Only commas followed by whitespace get the prefix, and that whitespace is dropped: ("m",
        // "a, b AS c") gives "m.a,m.b AS c", with the first column prefixed directly. Aliases
        // after a column are left untouched. The table text goes into a regex replacement string,
        // where $ and \ are special, so it must be a plain name.
        return table + "." + columns.replaceAll(",\\s+", "," + table + ".");
    }
}
