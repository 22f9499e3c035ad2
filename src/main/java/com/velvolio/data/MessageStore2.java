/*
 * Persists chat messages in the messages database and keeps the chat list, status list, frequents,
 * search, link and mention tables and the in-memory caches in step with each insert, update and
 * delete. Adds go from addMessage or storeMessage, which may first add a plaintext-disabled marker
 * for a new chat, through logAndDispatch to dispatchMessage; that calls addMessageInternal, which
 * inserts rows through insertMessageRow and updateChatForMessage in one transaction and then posts
 * notifier messages. Deletes run per message, per conversation in batches or as a fallback, or for
 * everything, and release media files before the rows go. Database work runs under the read half
 * of the lock shared through MessagesDatabase, and payment request statuses are adjusted as
 * related messages are stored or handled.
 */
package com.velvolio.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velvolio.UserAccount;
import com.velvolio.ChatNotifier;
import com.velvolio.Conversation;
import com.velvolio.Features;
import com.velvolio.GroupCache;
import com.velvolio.GroupInfo;
import com.velvolio.MainThread;
import com.velvolio.MediaCache;
import com.velvolio.MediaFileManager;
import com.velvolio.MediaManager;
import com.velvolio.ReceiptSender;
import com.velvolio.SessionCache;
import com.velvolio.TextNormalizer;
import com.velvolio.UnreadPolicy;
import com.velvolio.data.db.Database;
import com.velvolio.data.payments.PaymentTransaction;
import com.velvolio.payments.PaymentCache;
import com.velvolio.payments.PaymentInfoUpdateTask;
import com.velvolio.payments.PaymentManager;
import com.velvolio.payments.PaymentRequests;
import com.velvolio.perf.PerfTracker;
import com.velvolio.core.AppContext;
import com.velvolio.system.Clock;
import com.velvolio.system.SystemServices;
import com.velvolio.MediaData;
import com.velvolio.fieldstats.FieldStats;
import com.velvolio.fieldstats.events.StatusFromUnknownEvent;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.MessageFactory;
import com.velvolio.protocol.FMessageUtils;
import com.velvolio.protocol.MessageAttachment;
import com.velvolio.protocol.MessageKeyData;
import com.velvolio.protocol.StatusOrder;
import com.velvolio.protocol.messages.CallLogMessage;
import com.velvolio.protocol.messages.GroupNotificationMessage;
import com.velvolio.protocol.messages.ImageMessage;
import com.velvolio.protocol.messages.MediaMessage;
import com.velvolio.protocol.messages.MentionMessage;
import com.velvolio.protocol.messages.MissedCallMessage;
import com.velvolio.protocol.messages.MultiMentionMessage;
import com.velvolio.protocol.messages.PaymentRequestCancelledMessage;
import com.velvolio.protocol.messages.PaymentRequestDeclinedMessage;
import com.velvolio.protocol.messages.TextMessage;
import com.velvolio.protocol.messages.VideoMessage;
import com.velvolio.util.Checks;
import com.velvolio.util.FtsText;
import com.velvolio.util.LinkExtractor;
import com.velvolio.util.Log;
import com.velvolio.util.Stopwatch;
import com.velvolio.util.TextScoring;

import common.shared.util.misc.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Instances come only from getInstance, because the constructor is private; the task objects
 * posted from here, such as MessageStatusTask and DispatchTask, are given this instance as their
 * first argument.
 */
public class MessageStore2
{
	/**
	 * Written once inside getInstance's synchronized block; volatile, so a thread that sees it
	 * non-null on the unlocked first check also sees the fully built object.
	 */
	private static volatile MessageStore2 instance;
	public final MessageStore messageStore;
	private final Clock clock;
	/**
	 * Receives posted work such as DispatchTask, PlaintextMessageAddedTask and the payment tasks;
	 * logAndDispatch compares the current looper with the main looper before posting here.
	 */
	final MainThread executor;
	public final DatabaseHelper database;
	private final TextScoring textScoring;
	final MessageDispatcher messageDispatcher;
	private final VoipCallStore callLogStore;
	final PaymentRequests paymentRequests;
	final PaymentTransactionStore paymentRequestStore;
	private final StorePreferences preferences;
	private final MediaFileManager mediaFileManager;
	public final MediaManager mediaManager;
	public final MessageNotifier messageNotifier;
	/**
	 * paymentStore and paymentRequestStore are both filled from
	 * PaymentTransactionStore.getInstance() in getInstance; this field is used for the
	 * tmp_transactions cleanup in handleReceivedByServer.
	 */
	private final PaymentTransactionStore paymentStore;
	/**
	 * Background queue for status changes, updates, adds and batch deletes; setMessageStatus,
	 * postUpdate, postMessage and deleteMessages only post here and return at once.
	 */
	public final Handler handler;
	private final StatusStore statusStore;
	private final ReceiptSender receiptSender;
	private final JidStore jidStore;
	private final MessageBinder messageBinder;
	private final ChatUpdater chatUpdater;
	private final BlockList blockList;
	private final TextNormalizer textNormalizer;
	private final SystemServices systemServices;
	private final LinkIndexer linkIndexer;
	private final FtsIndexer ftsIndexer;
	private final MentionIndexer mentionIndexer;
	public final ChatListStore chatCache;
	private final CallStore missedCallStore;
	final GroupCache groupCache;
	private final DiskErrorHandler diskErrorHandler;
	private final Conversation.OpenChats openChats;
	private final ChatNotifier chatNotifier;
	private final UserAccount accountInfo;
	final MediaCache mediaCache;
	private final ContactStore contactStore;
	private final MessageStatements statements;
	final SessionCache sessionCache;
	private final DatabaseRepair databaseRepair;
	/**
	 * Own messages whose status is still below 4 in StatusOrder, keyed by message key:
	 * dispatchMessage adds them after a successful insert, setMessageStatus removes one before
	 * posting its update, and deleteAllMessages clears the map.
	 */
	public final Map<FMessage.Key, FMessage> pendingMessages;
	/**
	 * Read half of the lock shared through MessagesDatabase, held around the queries and
	 * transactions in this class. Read locks are reentrant, so dispatchMessage can call
	 * addMessageInternal and deleteMessage while it already holds it.
	 */
	public final ReentrantReadWriteLock.ReadLock readLock;
	private final AppContext context;
	private final PendingPayloadQueue pendingPayloadQueue;
	private final DeletedMessageStore deletedMessageStore;
	private final SpamManager spamManager;
	private final MessageFactory messageFactory;
	final PaymentCache paymentCache;
	private final PlaintextMessageStore messagePlaintextStore;
	private final MessageKeyStore messageKeyStore;
	public final MessageLookup messageLookup;
	/**
	 * The same cache object MessageCaches holds; addMessageInternal puts a message here only after
	 * its transaction has been marked successful.
	 */
	private final MessageCache messageCache;
	public final FrequentsCache frequentsCache;
	private final FieldStats fieldStats;
	private final MessageQueries messageQueries;
	private final ConversationDeleter conversationDeleter;
	private final MessageCaches messageCaches;
	final PaymentManager paymentManager;
	
	/**
	 * Only stores its arguments and reads four shared objects from the holders; it runs no
	 * queries, so building the singleton does no database work.
	 */
	private MessageStore2(AppContext context, Clock clock, MainThread executor, UserAccount accountInfo, ChatListStore chatCache, MediaManager mediaManager, JidStore jidStore, TextScoring textScoring, SpamManager spamManager, StatusStore statusStore, VoipCallStore callLogStore, SessionCache sessionCache, PaymentTransactionStore paymentStore, ChatNotifier chatNotifier, ContactStore contactStore, MessageNotifier messageNotifier, ReceiptSender receiptSender, SystemServices systemServices, TextNormalizer textNormalizer, MessageBinder messageBinder, MessageFactory messageFactory, FtsIndexer ftsIndexer, BlockList blockList, LinkIndexer linkIndexer, MessageDispatcher messageDispatcher, Conversation.OpenChats openChats, FieldStats fieldStats, StorePreferences preferences, MessageStatements statements, MentionIndexer mentionIndexer, HandlerProvider handlerProvider, MessageStore messageStore, DiskErrorHandler diskErrorHandler, CallStore missedCallStore, MessageCaches messageCaches, MessagesDatabase messagesDatabase, MessageKeyStore messageKeyStore, MessageLookup messageLookup, ConversationDeleter conversationDeleter, FrequentsCache frequentsCache, MessageQueries messageQueries, MediaCache mediaCache, PaymentRequests paymentRequests, PlaintextMessageStore messagePlaintextStore, DeletedMessageStore deletedMessageStore, PendingPayloadQueue pendingPayloadQueue, ChatUpdater chatUpdater, PaymentTransactionStore paymentRequestStore, GroupCache groupCache, PaymentCache paymentCache, MediaFileManager mediaFileManager, DatabaseRepair databaseRepair, PaymentManager paymentManager) {
		this.context = context;
		this.clock = clock;
		this.executor = executor;
		this.accountInfo = accountInfo;
		this.chatCache = chatCache;
		this.mediaManager = mediaManager;
		this.jidStore = jidStore;
		this.textScoring = textScoring;
		this.spamManager = spamManager;
		this.statusStore = statusStore;
		this.callLogStore = callLogStore;
		this.sessionCache = sessionCache;
		this.paymentStore = paymentStore;
		this.chatNotifier = chatNotifier;
		this.contactStore = contactStore;
		this.messageNotifier = messageNotifier;
		this.receiptSender = receiptSender;
		this.systemServices = systemServices;
		this.textNormalizer = textNormalizer;
		this.messageBinder = messageBinder;
		this.messageFactory = messageFactory;
		this.ftsIndexer = ftsIndexer;
		this.blockList = blockList;
		this.linkIndexer = linkIndexer;
		this.messageDispatcher = messageDispatcher;
		this.openChats = openChats;
		this.fieldStats = fieldStats;
		this.preferences = preferences;
		this.statements = statements;
		this.mentionIndexer = mentionIndexer;
		this.messageStore = messageStore;
		this.diskErrorHandler = diskErrorHandler;
		this.missedCallStore = missedCallStore;
		this.messageCaches = messageCaches;
		this.messageKeyStore = messageKeyStore;
		this.messageLookup = messageLookup;
		this.conversationDeleter = conversationDeleter;
		this.frequentsCache = frequentsCache;
		this.messageQueries = messageQueries;
		this.mediaCache = mediaCache;
		this.paymentRequests = paymentRequests;
		this.messagePlaintextStore = messagePlaintextStore;
		this.deletedMessageStore = deletedMessageStore;
		this.pendingPayloadQueue = pendingPayloadQueue;
		this.chatUpdater = chatUpdater;
		this.paymentRequestStore = paymentRequestStore;
		this.groupCache = groupCache;
		this.paymentCache = paymentCache;
		this.mediaFileManager = mediaFileManager;
		this.databaseRepair = databaseRepair;
		this.paymentManager = paymentManager;
		// handler, messageCache, pendingMessages and readLock come from shared holders, so other
		// users of the same holders see the same objects.
		this.handler = handlerProvider.getHandler();
		this.messageCache = messageCaches.messageCache;
		this.pendingMessages = messageCaches.pendingMessages;
		this.database = messagesDatabase.helper;
		this.readLock = messagesDatabase.lock.readLock();
	}
	
	/**
	 * Deletes one message row and keeps the status list or the chat list, call logs and
	 * deleted-message records in step, in one transaction on the messages database. Returns the
	 * mod tag written to the chat, which is 0 when updateModTag is false, when no row was deleted,
	 * when the chat is not cached, or for status messages. regenerateStatus rebuilds the sender's
	 * status entry from the table instead of adjusting its counts.
	 */
	public final int deleteMessage(final FMessage message, final boolean deleteFiles, final boolean updateModTag, final boolean regenerateStatus) {
		this.readLock.lock();
		try {
			// Cached copies are dropped and the object is flagged as deleted before any database
			// work, so both happen even if the delete below fails or removes nothing.
			this.messageCaches.invalidate(message.key);
			message.isDeleted = true;
			int modTag = 0;
			Database db = null;
			try {
				db = this.database.getWritableDatabase();
				this.statements.prepare();
				db.beginTransaction();
				// The media file is released before the row goes; this file work is outside the
				// database and stays done if the transaction later rolls back.
				if (FMessageUtils.isMediaType(message.mediaWaType)) {
					this.deleteMediaFile((MediaMessage) message, deleteFiles);
				}
				final int deleted = db.delete("messages", "_id=?", new String[] { Long.toString(message.rowId) });
				Log.d("msgstore/deletemsg/ " + message.key + " deleted=" + deleted);
				// Zero deleted rows means no row had this rowId; every follow-up step is skipped,
				// but the empty transaction is still committed.
				if (deleted <= 0) {
					Log.w("msgstore/deletemsg/nothing-deleted " + message.key);
				}
				else {
					this.deletedMessageStore.onMessageDeleted(message);
					if ("status@broadcast".equals(message.key.remoteJid)) {
						// Rows of types 15 and 11 are passed over, the same types
						// regenerateStatusList leaves out of its counts, so no status entry is
						// touched for them.
						if (message.mediaWaType != 15 && message.mediaWaType != 11) {
							final String remoteResource = message.remoteResource;
							// A null sender is only logged; the status lookup below still runs
							// with the null value.
							if (remoteResource == null) {
								Log.e("msgstore/deletemsg/ remote resource is null " + message.key);
							}
							final StatusInfo status = this.statusStore.get(remoteResource);
							if (status == null) {
								Log.e("msgstore/deletemsg/statuslist/no status for " + remoteResource);
							}
							else {
								StatusInfo updated;
								// The contact's statusUnseen flag is synced to the entry before
								// removeMessage runs, so it reflects the entry with this message
								// still counted; updateContact is called only when the flag
								// actually changes.
								if (!regenerateStatus) {
									if (!TextUtils.isEmpty(message.remoteResource)) {
										final Contact contact = this.contactStore.getContact(message.remoteResource);
										if (status.hasUnseen()) {
											if (!contact.statusUnseen) {
												contact.statusUnseen = true;
												this.contactStore.updateContact(contact);
											}
										}
										else if (contact.statusUnseen) {
											contact.statusUnseen = false;
											this.contactStore.updateContact(contact);
										}
									}
									// A null result is handled below as the sender having no
									// statuses left: both the cache entry and the status_list row
									// are removed.
									updated = status.removeMessage(message);
								}
								else {
									// Locking the entry object keeps the removal, any rebuild and
									// the row write together against other code that locks the
									// same StatusInfo.
									synchronized (status) {
										updated = status.removeMessageForRegeneration(message);
										// A messageTableId of -1 on the result makes the whole
										// entry be rebuilt from the messages table by
										// regenerateStatusList, which may itself return null.
										if (updated != null && updated.messageTableId == -1L) {
											updated = this.regenerateStatusList(updated);
										}
										if (updated != null) {
											final ContentValues contentValues = new ContentValues(7);
											contentValues.put("message_table_id", updated.messageTableId);
											contentValues.put("last_read_message_table_id", updated.lastReadMessageTableId);
											contentValues.put("last_read_receipt_sent_message_table_id ", updated.lastReadReceiptSentMessageTableId);
											contentValues.put("first_unread_message_table_id", updated.firstUnreadMessageTableId);
											contentValues.put("autodownload_limit_message_table_id", updated.autodownloadLimitMessageTableId);
											contentValues.put("timestamp", updated.timestamp);
											contentValues.put("unseen_count", updated.unseenCount);
											contentValues.put("total_count", updated.totalCount);
											if (db.update("status_list", contentValues, "key_remote_jid=?", new String[] { remoteResource }) == 0) {
												Log.e("msgstore/deletemsg/statuslist/regenerate/failed jid=" + remoteResource);
											}
											// The regenerated entry replaces the cached one after
											// the row update is tried; a failed update is logged,
											// but the cache is still replaced.
											this.statusStore.getStatuses().put(remoteResource, updated);
										}
									}
								}
								if (updated == null) {
									this.statusStore.getStatuses().remove(remoteResource);
									db.delete("status_list", "key_remote_jid=?", new String[] { remoteResource });
									Log.d("msgstore/deletemsg/statuslist/delete jid=" + remoteResource);
								}
								else if (!regenerateStatus) {
									// Without regeneration only the two counters are written back;
									// the other pointers in the row stay as they were.
									final ContentValues contentValues = new ContentValues(2);
									contentValues.put("unseen_count", updated.unseenCount);
									contentValues.put("total_count", updated.totalCount);
									if (db.update("status_list", contentValues, "key_remote_jid=?", new String[] { remoteResource }) == 0) {
										Log.e("msgstore/deletemsg/statuslist/update/failed jid=" + remoteResource);
									}
								}
							}
						}
					}
					else {
						// Call log rows live in the call log store's own database, under its own
						// lock and transaction, and are committed whatever later happens to the
						// outer transaction. Participants go first because their delete finds its
						// rows through a subquery on call_logs.
						if (message instanceof CallLogMessage) {
							final VoipCallStore store = this.callLogStore;
							final CallLogMessage callLog = (CallLogMessage) message;
							store.lock.lock();
							try {
								Database callDb = null;
								try {
									callDb = store.databaseHelper.getWritableDatabase();
									callDb.beginTransaction();
									final int participantCount = callDb.delete("call_log_participant", "call_logs_row_id in (SELECT _id FROM call_logs WHERE message_row_id=?)", new String[] { Long.toString(callLog.rowId) });
									final int count = callDb.delete("call_logs", "message_row_id=?", new String[] { Long.toString(callLog.rowId) });
									Log.i("CallLogStore/deleteMessageCallLog/message.key=" + callLog.key + "; count=" + count + "; participantCount=" + participantCount);
									callDb.setTransactionSuccessful();
								}
								catch (final SQLiteDatabaseCorruptException corruptException) {
									// Corruption is logged and rethrown; the outer catch below
									// then starts database repair and the method returns normally.
									Log.e("CallLogStore/deleteMessageCallLog", corruptException);
									throw corruptException;
								}
								finally {
									if (callDb != null && callDb.inTransaction()) {
										callDb.endTransaction();
									}
								}
							}
							finally {
								store.lock.unlock();
							}
						}
						else if (message instanceof MissedCallMessage) {
							// Same two-step delete as for call logs, against the missed-call
							// tables and under the missed-call store's lock.
							final CallStore store = this.missedCallStore;
							final MissedCallMessage missedCall = (MissedCallMessage) message;
							store.lock.lock();
							try {
								Database callDb = null;
								try {
									callDb = store.databaseHelper.getWritableDatabase();
									callDb.beginTransaction();
									final int participantCount = callDb.delete("missed_call_log_participant", "call_logs_row_id in (SELECT _id FROM missed_call_logs WHERE message_row_id=?)", new String[] { Long.toString(missedCall.rowId) });
									final int count = callDb.delete("missed_call_logs", "message_row_id=?", new String[] { Long.toString(missedCall.rowId) });
									Log.i("MissedCallLogStore/deleteMessageCallLog/message.key=" + missedCall.key + "; count=" + count + "; participantCount=" + participantCount);
									callDb.setTransactionSuccessful();
								}
								catch (final SQLiteDatabaseCorruptException corruptException) {
									Log.e("MissedCallLogStore/deleteMessageCallLog", corruptException);
									throw corruptException;
								}
								finally {
									if (callDb != null && callDb.inTransaction()) {
										callDb.endTransaction();
									}
								}
							}
							finally {
								store.lock.unlock();
							}
						}
						final String jid = message.key.remoteJid;
						final ChatInfo chat = this.chatCache.get(jid);
						// A chat that is not in the cache gets no chat_list write at all, and the
						// method returns 0.
						if (chat != null) {
							if (updateModTag) {
								modTag = ModTag.next();
							}
							else {
								modTag = 0;
							}
							// When the deleted row was the chat's last message, the newest
							// remaining row becomes the last message; jidStore reports 1 when none
							// is left, and then lastMessage is cleared and no sort_timestamp is
							// written. Example: deleting row 90 whose predecessor is row 85 writes
							// message_table_id 85 and row 85's timestamp.
							if (chat.messageTableId == message.rowId) {
								final long lastRowId = this.jidStore.getLastMessageRowId(jid);
								final ContentValues chatValues = new ContentValues(2);
								chatValues.put("message_table_id", lastRowId);
								if (updateModTag) {
									chatValues.put("mod_tag", modTag);
								}
								FMessage lastMessage;
								if (lastRowId != 1L) {
									lastMessage = this.getMessage(lastRowId);
									if (lastMessage != null) {
										chat.sortTimestamp = lastMessage.timestamp;
										chatValues.put("sort_timestamp", lastMessage.timestamp);
									}
								}
								else {
									lastMessage = null;
								}
								// Update first and insert only if no chat_list row matched, so a
								// missing row is recreated with just these columns plus the jid.
								if (db.update("chat_list", chatValues, "key_remote_jid=?", new String[] { jid }) == 0) {
									chatValues.put("key_remote_jid", jid);
									if (db.insert("chat_list", chatValues) == -1L) {
										Log.e("msgstore/deletemsg/chatlist/insert/failed gid=" + jid);
									}
								}
								chat.messageTableId = lastRowId;
								chat.lastMessage = lastMessage;
							}
							else {
								// Otherwise only mod_tag is written, which is 0 when updateModTag
								// is false.
								final ContentValues chatValues = new ContentValues(2);
								chatValues.put("mod_tag", modTag);
								if (db.update("chat_list", chatValues, "key_remote_jid=?", new String[] { jid }) == 0) {
									chatValues.put("key_remote_jid", jid);
									if (db.insert("chat_list", chatValues) == -1L) {
										Log.e("msgstore/deletemsg/chatlist/insert/failed gid=" + jid);
									}
								}
							}
							// A marker pointing at the deleted row is reset to 1 in memory only;
							// no column is written for it here.
							if (chat.markerRowId == message.rowId) {
								chat.markerRowId = 1L;
							}
							chat.modTag = modTag;
						}
						else {
							modTag = 0;
						}
					}
				}
				// Reached on every path that did not throw, including the status path and the case
				// where nothing was deleted.
				db.setTransactionSuccessful();
			}
			catch (final SQLiteDoneException doneException) {
				// A SQLiteDoneException is logged and swallowed: the transaction is rolled back in
				// finally, yet the method still returns whatever modTag was set before the throw.
				Log.e(doneException);
			}
			catch (final SQLiteDatabaseCorruptException corruptException) {
				Log.e(corruptException);
				this.databaseRepair.onCorruption();
			}
			catch (final RuntimeException | Error error) {
				// Any other runtime exception or error is logged and rethrown after the rollback
				// in finally and the lock release.
				Log.e(error);
				throw error;
			}
			finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			return modTag;
		}
		finally {
			this.readLock.unlock();
		}
	}
	
	/**
	 * Walks a whole batch cursor, releases each media message's file and returns the summed size
	 * in bytes of those files. Column 8 is read as the media type, so the cursor must follow the
	 * column order of the full message select, where index 8 is media_wa_type. Example: two media
	 * rows with files of 1,000 and 2,500 bytes and one text row return 3,500. The cursor is left
	 * past its last row; readKeyIds rewinds it.
	 */
	private long deleteMediaFiles(final Cursor cursor, final String jid, final boolean deleteFiles) {
		final Stopwatch stopwatch = new Stopwatch("msgstore/deletemedia/batch/files");
		long size = 0L;
		try {
			if (cursor.moveToFirst()) {
				do {
					if (FMessageUtils.isMediaType((byte) cursor.getInt(8))) {
						final FMessage message = Checks.checkNotNull(this.messageStore.getMessageFromCursor(cursor, jid, true));
						if (message instanceof MediaMessage) {
							final MediaMessage mediaMessage = (MediaMessage) message;
							if (mediaMessage.mediaData != null && mediaMessage.mediaData.file != null) {
								size += mediaMessage.mediaData.file.length();
							}
							this.deleteMediaFile(mediaMessage, deleteFiles);
						}
					}
				} while (cursor.moveToNext());
			}
		}
		catch (final SQLiteDiskIOException diskException) {
			// Disk I/O errors are reported to the disk error handler with code 1 and rethrown, so
			// the caller's batch loop stops before deleting any rows of this batch.
			this.diskErrorHandler.onDiskError(1);
			throw diskException;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("msgstore/deletemedia/batch/files ").append(jid).append(" deleteFiles:").append(deleteFiles).append(" timeSpent:").append(stopwatch.stop());
		Log.i(sb.toString());
		return size;
	}
	
	/**
	 * Resets the cached ChatInfo and rewrites its chat_list row from the newest remaining message,
	 * with a fresh mod tag. Returns null, writing nothing, when the chat is not cached. Works on
	 * the given database without opening a transaction of its own.
	 */
	final ChatInfo updateChatListEntry(final Database db, final String jid) {
		final ChatInfo chat = this.chatCache.get(jid);
		if (chat == null) {
			return null;
		}
		final long lastRowId = this.jidStore.getLastMessageRowId(jid);
		final int modTag = ModTag.next();
		chat.reset();
		chat.modTag = modTag;
		// 1 from jidStore means no message is left, and the reset values are written. Example: a
		// newest row 57 that is a system message sets the read, read-receipt and last pointers to
		// 57 but leaves message_table_id at its reset value and lastMessage null.
		if (lastRowId != 1L) {
			chat.lastMessage = this.getMessage(lastRowId);
			if (chat.lastMessage != null) {
				if (!FMessageUtils.isSystemMessage(chat.lastMessage)) {
					chat.messageTableId = lastRowId;
				}
				else {
					chat.lastMessage = null;
				}
				chat.lastReadMessageTableId = lastRowId;
				chat.lastReadReceiptSentMessageTableId = lastRowId;
				chat.lastMessageTableId = lastRowId;
			}
		}
		final ContentValues contentValues = new ContentValues(8);
		contentValues.put("mod_tag", chat.modTag);
		contentValues.put("message_table_id", chat.messageTableId);
		contentValues.put("last_message_table_id", chat.lastMessageTableId);
		contentValues.put("last_read_message_table_id", chat.lastReadMessageTableId);
		contentValues.put("last_read_receipt_sent_message_table_id", chat.lastReadReceiptSentMessageTableId);
		contentValues.put("unseen_earliest_message_received_time", chat.unseenEarliestMessageReceivedTime);
		contentValues.put("unseen_message_count", chat.unseenMessageCount);
		contentValues.put("unseen_missed_calls_count", chat.unseenMissedCallsCount);
		contentValues.put("unseen_row_count", chat.unseenRowCount);
		contentValues.put("last_important_message_table_id", chat.lastImportantMessageTableId);
		final StringBuilder sb = new StringBuilder();
		sb.append("msgstore/updateChatListTable/updated:").append(db.update("chat_list", contentValues, "key_remote_jid=?", new String[] { jid }));
		Log.i(sb.toString());
		return chat;
	}
	
	/**
	 * Loads up to 3000 rows of _id, starred, media_wa_type and thumb_image for one chat, from ref
	 * upward in ascending order. A row stays only if it is still visible under the newest
	 * deleted_chat_jobs entry for the jid: above that job's deleted_message_id, or starred and
	 * above its deleted_starred_message_id, or of a type not listed in its categories. Rows with
	 * media_size 19 and status 6, part of the pattern getMarkerRowId checks, are left out.
	 */
	public final MessageCursor getMessageCursor(final String jid, long ref) {
		// Individual means neither a broadcast jid nor a jid containing "-"; appendVisibleFilter
		// receives this flag.
		final boolean individualChat = !Utils.isBroadcastJid(jid) && !jid.contains("-");
		final StringBuilder sb = new StringBuilder();
		sb.append("SELECT _id, starred, media_wa_type, thumb_image FROM messages WHERE key_remote_jid=? AND  (NOT (media_size = 19 AND status=6)) AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)");
		MessageQueries.appendVisibleFilter(sb, individualChat);
		final String sql = sb.append("AND _id>=? ORDER BY _id ASC LIMIT ?").toString();
		final Stopwatch stopwatch = new Stopwatch("msgstore/messages " + jid);
		// The jid fills the five placeholders of the visibility clause; ref and the 3000-row limit
		// follow.
		final String[] selectionArgs = { jid, jid, jid, jid, jid, String.valueOf(ref), "3000" };
		this.readLock.lock();
		Cursor cursor;
		try {
			cursor = this.database.getReadableDatabase().rawQuery(sql, selectionArgs);
			// The returned ref is the highest _id loaded, or the ref passed in when nothing
			// matched. Example: ref 100 with matching rows 100 to 3099 returns ref 3099. The
			// cursor stays open, and the caller must close it.
			if (cursor.moveToLast()) {
				ref = cursor.getLong(cursor.getColumnIndex("_id"));
			}
			cursor.moveToFirst();
		}
		finally {
			this.readLock.unlock();
		}
		stopwatch.stop();
		return new MessageCursor(ref, cursor);
	}
	
	/**
	 * jidStore picks a start row from rowId and count; because queryMessages only uses count when
	 * that start is 1, any other start loads every visible row from it up to the newest.
	 */
	public final MessageCursor getMessagesAround(final String jid, final long rowId, final int count) {
		return this.getMessageCursorIndexed(jid, this.jidStore.getStartRowId(jid, rowId, count), count);
	}
	
	/**
	 * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
	 * the second check inside stops two threads that both saw null from building two instances.
	 */
	public static MessageStore2 getInstance() {
		if (MessageStore2.instance == null) {
			synchronized (MessageStore2.class) {
				if (MessageStore2.instance == null) {
					MessageStore2.instance = new MessageStore2(AppContext.INSTANCE, Clock.getInstance(), MainThread.getInstance(), UserAccount.getInstance(), ChatListStore.instance, MediaManager.getInstance(), JidStore.getInstance(), TextScoring.getInstance(), SpamManager.getInstance(), StatusStore.getInstance(), VoipCallStore.getInstance(), SessionCache.getInstance(), PaymentTransactionStore.getInstance(), ChatNotifier.getInstance(), ContactStore.getInstance(), MessageNotifier.getInstance(), ReceiptSender.getInstance(), SystemServices.getInstance(), TextNormalizer.getInstance(), MessageBinder.getInstance(), MessageFactory.getInstance(), FtsIndexer.getInstance(), BlockList.getInstance(), LinkIndexer.getInstance(), MessageDispatcher.INSTANCE, Conversation.getOpenChats(), FieldStats.getInstance(), StorePreferences.getInstance(), MessageStatements.getInstance(), MentionIndexer.getInstance(), HandlerProvider.INSTANCE, MessageStore.getInstance(), DiskErrorHandler.INSTANCE, CallStore.getInstance(), MessageCaches.getInstance(), MessagesDatabase.getInstance(), MessageKeyStore.getInstance(), MessageLookup.getInstance(), ConversationDeleter.getInstance(), FrequentsCache.getInstance(), MessageQueries.INSTANCE, MediaCache.INSTANCE, PaymentRequests.getInstance(), PlaintextMessageStore.getInstance(), DeletedMessageStore.getInstance(), PendingPayloadQueue.INSTANCE, ChatUpdater.getInstance(), PaymentTransactionStore.getInstance(), GroupCache.getInstance(), PaymentCache.INSTANCE, MediaFileManager.getInstance(), DatabaseRepair.getInstance(), PaymentManager.getInstance());
				}
			}
		}
		return MessageStore2.instance;
	}
	
	/**
	 * Rebuilds a sender's status entry by scanning all of that sender's rows under
	 * "status@broadcast" in ascending _id, using the old read pointers as limits. Returns null
	 * when no countable row remains, which deleteMessage treats as removing the entry.
	 */
	final StatusInfo regenerateStatusList(final StatusInfo old) {
		Checks.checkThread();
		// Queries the writable database without taking the read lock itself; deleteMessage calls
		// this while already holding it.
		final Cursor query = this.database.getWritableDatabase().rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND remote_resource=? ORDER BY _id ASC", new String[] { "status@broadcast", old.jid });
		final StatusInfo regenerated = new StatusInfo(this.clock, old);
		// Pointers and counts start from 1 and 0 and are rebuilt below; the rest of the entry is
		// built from the clock and the old entry.
		regenerated.firstUnreadMessageTableId = 1L;
		regenerated.autodownloadLimitMessageTableId = 1L;
		regenerated.totalCount = 0;
		regenerated.unseenCount = 0;
		while (query.moveToNext()) {
			final FMessage message = this.getMessageFromCursor(query, "status@broadcast");
			// Rows of types 15 and 11 are not counted. Each counted row becomes the latest in
			// turn, so the last one in _id order ends up as messageTableId, lastMessage and
			// timestamp.
			if (message != null && message.mediaWaType != 15 && message.mediaWaType != 11) {
				regenerated.messageTableId = message.rowId;
				regenerated.lastMessage = message;
				regenerated.timestamp = message.timestamp;
				++regenerated.totalCount;
				// An entry with an empty jid only gets its totals and latest message; read and
				// unseen tracking below is skipped for it.
				if (TextUtils.isEmpty(regenerated.jid)) {
					continue;
				}
				// Example: old lastReadMessageTableId 40 and rows 30, 45, 50 give totalCount 3,
				// lastReadMessageTableId 30, unseenCount 2, firstUnreadMessageTableId 45 and
				// autodownloadLimitMessageTableId 50, because the limit follows each of the first
				// two unseen rows.
				if (message.rowId <= old.lastReadMessageTableId) {
					regenerated.lastReadMessageTableId = message.rowId;
				}
				else {
					++regenerated.unseenCount;
					if (regenerated.unseenCount == 1) {
						regenerated.firstUnreadMessageTableId = message.rowId;
					}
					if (regenerated.unseenCount <= 2) {
						regenerated.autodownloadLimitMessageTableId = message.rowId;
					}
				}
				// The read-receipt pointer likewise moves to the newest counted row at or below
				// the old pointer.
				if (message.rowId <= old.lastReadReceiptSentMessageTableId) {
					regenerated.lastReadReceiptSentMessageTableId = message.rowId;
				}
			}
		}
		query.close();
		Log.d("msgstore/status-regenerated/ old: " + old + " new:" + regenerated);
		if (regenerated.totalCount == 0) {
			return null;
		}
		return regenerated;
	}
	
	public final <T extends FMessage> T getMessage(final long rowId) {
		return this.messageStore.getMessageById(rowId);
	}
	
	/**
	 * Passes false where deleteMediaFiles and deleteMessagesFallback pass true to the same
	 * messageStore method.
	 */
	public final <T extends FMessage> T getMessageFromCursor(final Cursor cursor, final String jid) {
		return this.messageStore.getMessageFromCursor(cursor, jid, false);
	}
	
	public final <T extends FMessage> T getMessageByKey(final FMessage.Key key) {
		return this.messageStore.getMessageByKey(key);
	}
	
	/**
	 * Returns the text of the request message found by the transaction's jid, direction and id, or
	 * an empty string when either key field is empty, no such message exists or its type is not 0.
	 */
	public final String getPaymentRequestText(final PaymentTransaction paymentInfo) {
		FMessage requestMessage = null;
		if (!TextUtils.isEmpty(paymentInfo.messageRemoteJid) && !TextUtils.isEmpty(paymentInfo.messageId)) {
			requestMessage = this.getMessageByKey(new FMessage.Key(paymentInfo.messageRemoteJid, paymentInfo.messageFromMe, paymentInfo.messageId));
		}
		if (requestMessage == null || requestMessage.mediaWaType != 0) {
			return "";
		}
		return requestMessage.getText();
	}
	
	/**
	 * Returns the important messages in the cached range: rows above start and up to end, at most
	 * 1024, kept when FMessageUtils.isImportant holds. Example: start 10 and end 20 scan rows 11
	 * to 20. An end of 1 returns an empty list without querying.
	 */
	public final ArrayList<FMessage> getImportantMessages(final String jid) {
		final long start = this.chatCache.getImportantRangeStart(jid);
		final long end = this.chatCache.getImportantRangeEnd(jid);
		final ArrayList<FMessage> list = new ArrayList<FMessage>();
		if (end == 1L) {
			Log.i("msgstore/get-important-messages empty");
			return list;
		}
		final Stopwatch stopwatch = new Stopwatch("msgstore/get-important-messages");
		this.readLock.lock();
		try {
			final String[] selectionArgs = { jid, String.valueOf(start), String.valueOf(end) };
			final Cursor query = this.database.getReadableDatabase().rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND _id>? AND _id<=? ORDER BY _id ASC LIMIT 1024", selectionArgs);
			if (query != null) {
				while (query.moveToNext()) {
					final FMessage message = this.messageStore.getMessageFromCursor(query, jid, false);
					if (message != null && FMessageUtils.isImportant(this.accountInfo, message)) {
						list.add(message);
					}
				}
				query.close();
			}
		}
		catch (final SQLiteDatabaseCorruptException corruptException) {
			// On corruption, repair is started and the messages collected so far are returned.
			Log.e(corruptException);
			this.databaseRepair.onCorruption();
		}
		finally {
			this.readLock.unlock();
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("msgstore/get-important-messages time spent:").append(stopwatch.stop()).append(" found:").append(list.size());
		Log.i(sb.toString());
		return list;
	}
	
	/**
	 * Rewinds the cursor and reads column 1, key_id in the full message select order, from every
	 * row. The do-while reads the first row before any check, so the cursor must hold at least one
	 * row.
	 */
	private static Collection<String> readKeyIds(final Cursor cursor) {
		final ArrayList<String> list = new ArrayList<String>();
		cursor.moveToFirst();
		do {
			list.add(cursor.getString(1));
		} while (cursor.moveToNext());
		return list;
	}
	
	/**
	 * One lookup per key; keys with no stored message are skipped, so the result can be shorter
	 * than keys and keeps their order.
	 */
	public final Collection<FMessage> getMessages(final Collection<FMessage.Key> keys) {
		final ArrayList<FMessage> list = new ArrayList<FMessage>();
		for (final FMessage.Key key : keys) {
			final FMessage message = this.getMessageByKey(key);
			if (message != null) {
				list.add(message);
			}
		}
		return list;
	}
	
	/**
	 * Brings the chat_list row and the cached ChatInfo in step with one newly inserted row, inside
	 * the caller's open transaction, and counts own sends in frequents. The column changes gather
	 * in one ContentValues that is written once near the end.
	 */
	private void updateChatForMessage(final Database db, final FMessage message) {
		final String jid = message.key.remoteJid;
		ChatInfo chat = this.chatCache.get(jid);
		// No cached chat and a message that does not create chats: nothing is written, not even
		// frequents.
		if (chat == null && FMessageUtils.skipsChatCreation(message)) {
			return;
		}
		// Type 8 rows never touch the chat list or frequents; the bulk deletes in this class also
		// leave type 8 rows in place.
		if (message.mediaWaType == 8) {
			return;
		}
		final boolean updatesLastMessage = FMessageUtils.updatesLastMessage(message, chat != null);
		final ContentValues contentValues = new ContentValues(2);
		if (updatesLastMessage) {
			contentValues.put("message_table_id", message.rowId);
		}
		boolean read;
		boolean missedCall;
		boolean unread;
		// Type 10 counts as an unseen missed call rather than an unread message and never moves
		// the read pointer.
		if (message.mediaWaType == 10) {
			read = false;
			missedCall = true;
			unread = false;
		}
		else {
			// When the chat is open with nothing unseen, the message counts as seen at once:
			// incoming ones also get status 13, and the read pointer then moves to this row.
			if (this.chatCache.getUnseenCount(message.key.remoteJid) <= 0 && Conversation.getOpenChats().isOpen(message.key.remoteJid)) {
				if (!message.key.fromMe) {
					message.setStatus(13);
				}
				message.seen = true;
			}
			read = message.seen;
			if (read) {
				contentValues.put("last_read_message_table_id", message.rowId);
				missedCall = false;
				unread = false;
			}
			else if (!message.key.fromMe || UnreadPolicy.isUnread(message) || FMessageUtils.countsAsUnread(message)) {
				// Unread when incoming, or when an own message is flagged by UnreadPolicy or
				// countsAsUnread; other own messages count as neither.
				missedCall = false;
				unread = true;
			}
			else {
				missedCall = false;
				unread = false;
			}
		}
		// A chat with no read-receipt pointer yet gets rowId - 1, so this row is the first one
		// without a receipt. Example: rowId 200 writes 199.
		if (chat == null || chat.lastReadReceiptSentMessageTableId == 0L) {
			contentValues.put("last_read_receipt_sent_message_table_id", message.rowId - 1L);
		}
		// Group notifications with action 9 or 11 write both subject and creation time, action 1
		// writes only the subject, and other actions write neither.
		if (message instanceof GroupNotificationMessage) {
			final int action = ((GroupNotificationMessage) message).action;
			if (action != 9 && action != 11) {
				if (action == 1) {
					contentValues.put("subject", message.getText());
				}
			}
			else {
				contentValues.put("subject", message.getText());
				contentValues.put("creation", message.timestamp);
			}
		}
		if (chat != null && chat.archived && FMessageUtils.unarchivesChat(message)) {
			chat.archived = false;
			contentValues.put("archived", Boolean.FALSE);
		}
		if (chat != null && FMessageUtils.showsGroupDescription(this.accountInfo, message)) {
			chat.showGroupDescription = true;
			contentValues.put("show_group_description", 1);
		}
		final boolean updatesSortTimestamp = FMessageUtils.updatesSortTimestamp(this.accountInfo, message, chat != null);
		if (updatesSortTimestamp) {
			contentValues.put("sort_timestamp", message.timestamp);
		}
		// Incoming text of type 0 adjusts the sender's gen score when scoring is enabled. In
		// groups the sender is remoteResource, elsewhere the chat jid, and only a sender with a
		// cached chat is scored.
		if (!message.key.fromMe && this.textScoring.isEnabled() && message.mediaWaType == 0) {
			String senderJid;
			if (message.key.remoteJid.contains("-")) {
				senderJid = message.remoteResource;
			}
			else {
				senderJid = message.key.remoteJid;
			}
			final ChatInfo senderChat = this.chatCache.get(senderJid);
			if (senderChat != null) {
				final String text = message.getText();
				double score;
				if (text.isEmpty()) {
					score = 0.0;
				}
				else {
					score = this.textScoring.getModel().score(text);
				}
				boolean changed;
				// A score of 0, which includes empty text, changes nothing. Otherwise gen shrinks
				// by 0.9 when its sign differs from the score's, then adds the score. Example: gen
				// 2.0 and score -0.5 give 1.8, then 1.3.
				if (score != 0.0) {
					if ((senderChat.gen > 0.0) != (score > 0.0)) {
						senderChat.gen *= 0.9;
					}
					senderChat.gen += score;
					changed = true;
				}
				else {
					changed = false;
				}
				if (changed) {
					// If the sender's chat is this chat, the value joins the main update;
					// otherwise the sender's own chat_list row is updated at once.
					if (senderChat == chat) {
						contentValues.put("gen", senderChat.gen);
					}
					else {
						final String[] selectionArgs = { senderJid };
						final ContentValues senderValues = new ContentValues();
						senderValues.put("gen", senderChat.gen);
						db.update("chat_list", senderValues, "key_remote_jid=?", selectionArgs);
					}
				}
			}
		}
		// my_messages is 1 when FMessageUtils.isMyMessage holds, else -1; it is written for new
		// chats and only raised to 1 for existing ones.
		final boolean myMessage = FMessageUtils.isMyMessage(this.accountInfo, message);
		int myMessages;
		if (myMessage) {
			myMessages = 1;
		}
		else {
			myMessages = -1;
		}
		if (chat == null) {
			// A new chat whose jid is on the call-not-spam list is taken off the list and marked
			// with my_messages 1. Example: a stored list "a,b,c" without b is saved back as "a,c".
			if (this.spamManager.isCallNotSpam(jid)) {
				if (TextUtils.isEmpty(jid)) {
					Log.e("spamManager/removeCallNotSpamProp/invalid jid: " + jid);
				}
				else {
					final List<String> jids = this.spamManager.getCallNotSpamJids();
					if (jids != null && jids.contains(jid)) {
						final List<String> remaining = new ArrayList<>(jids);
						remaining.remove(jid);
						final String joined = TextUtils.join(",", remaining);
						this.spamManager.preferences.putString("call_not_spam_jids", joined);
						Log.i("spamManager/removeCallNotSpamProp/true: " + joined);
					}
					else {
						Log.i("spamManager/removeCallNotSpamProp/false/not spam jids: " + jids);
					}
				}
				myMessages = 1;
			}
			contentValues.put("my_messages", myMessages);
		}
		else if ((chat.myMessages == -1 || chat.myMessages == 0) && myMessage) {
			// An existing chat at -1 or 0 turns to 1 once, and notifier message 12 carries the
			// message to the chat handler.
			chat.myMessages = 1;
			contentValues.put("my_messages", 1);
			Message.obtain(this.messageNotifier.chatHandler, 12, message).sendToTarget();
		}
		int plaintextDisabled;
		// New chats get plaintext_disabled 1, in the row and, when created below, in the cached
		// ChatInfo.
		if (chat == null) {
			contentValues.put("plaintext_disabled", 1);
			plaintextDisabled = 1;
		}
		else {
			plaintextDisabled = 0;
		}
		contentValues.put("last_message_table_id", message.rowId);
		// A ChatInfo is cached only when the message updates the last message; otherwise no cache
		// entry is made, and the row is written only if one already exists.
		if (chat == null && updatesLastMessage) {
			Log.i("msgstore/chat/add " + jid + " plaintextdisabled:" + plaintextDisabled);
			chat = new ChatInfo();
			this.chatCache.put(jid, chat);
			chat.myMessages = myMessages;
			chat.plaintextDisabled = plaintextDisabled;
		}
		if (chat != null) {
			if (updatesSortTimestamp) {
				chat.sortTimestamp = message.timestamp;
			}
			if (updatesLastMessage) {
				chat.lastMessage = message;
				chat.messageTableId = message.rowId;
			}
			if (read) {
				chat.lastReadMessageTableId = message.rowId;
			}
			// Sets the rowId - 1 default on the cached object whenever its read-receipt pointer is
			// still 0.
			if (chat.lastReadReceiptSentMessageTableId == 0L) {
				chat.lastReadReceiptSentMessageTableId = message.rowId - 1L;
			}
			chat.updateUnseen(unread, missedCall, contentValues, this.clock.currentTimeMillis());
			chat.lastMessageTableId = message.rowId;
			// Only unread messages that are also important move the last important pointer, in
			// memory and in the row.
			if (unread && FMessageUtils.isImportant(this.accountInfo, message)) {
				chat.lastImportantMessageTableId = message.rowId;
				contentValues.put("last_important_message_table_id", message.rowId);
			}
		}
		// Insert only when no row matched and the message updates the last message; otherwise a
		// missing row stays missing.
		if (db.update("chat_list", contentValues, "key_remote_jid=?", new String[] { jid }) == 0 && updatesLastMessage) {
			contentValues.put("key_remote_jid", jid);
			if (db.insert("chat_list", contentValues) == -1L) {
				Log.e("msgstore/addmsg/chatlist/insert/failed gid=" + jid);
			}
		}
		
		// Own messages not at status 6 raise the per-jid, per-type send count, first in the cache
		// map and then in the frequents table. Example: no entry gives 1; an entry of 4 becomes 5.
		if (message.key.fromMe && message.status != 6) {
			final Map<FrequentsCache.Key, Integer> map = this.frequentsCache.getCounts();
			final FrequentsCache.Key frequentKey = new FrequentsCache.Key(jid, message.mediaWaType);
			final Integer current = map.get(frequentKey);
			Integer count;
			if (current == null) {
				count = 1;
			}
			else {
				count = current.intValue() + 1;
			}
			map.put(frequentKey, count);
			final ContentValues frequentValues = new ContentValues(1);
			frequentValues.put("message_count", count);
			if (db.update("frequents", frequentValues, "jid=? AND type=?", new String[] { jid, Byte.toString(message.mediaWaType) }) == 0) {
				frequentValues.put("jid", jid);
				frequentValues.put("type", message.mediaWaType);
				if (db.insert("frequents", frequentValues) == -1L) {
					final StringBuilder sb = new StringBuilder();
					sb.append("msgstore/addmsg/frequents/insert/failed jid=").append(jid).append(" type=").append(message.mediaWaType);
					Log.e(sb.toString());
				}
			}
		}
	}
	
	/**
	 * Releases a media message's file through mediaFileManager when it has one. Type 2 with origin
	 * 1, and type 20, always get deleteFiles true, whatever the caller passed.
	 */
	final void deleteMediaFile(final MediaMessage message, boolean deleteFiles) {
		final MediaData data = message.mediaData;
		if (data != null && data.file != null) {
			if ((message.mediaWaType == 2 && message.origin == 1) || message.mediaWaType == 20) {
				deleteFiles = true;
			}
			// Locked on the shared manager, so releases from this class are serialized with any
			// other code that locks it.
			synchronized (this.mediaFileManager) {
				this.mediaFileManager.releaseMedia(data.file, message.mediaWaType, deleteFiles, 1);
			}
		}
	}
	
	/**
	 * The message leaves pendingMessages at once; the status write itself runs later on handler,
	 * with runnable passed along to the task.
	 */
	public final void setMessageStatus(final FMessage.Key key, final int status, final long timestamp, final Runnable runnable) {
		this.pendingMessages.remove(key);
		this.handler.post(new MessageStatusTask(this, key, status, timestamp, runnable));
	}
	
	public final void postUpdate(final FMessage message) {
		this.handler.post(new MessageUpdatedTask(this, message));
	}
	
	/**
	 * Returns at once; the add happens later when AddMessageTask runs on handler.
	 */
	public final void postMessage(final FMessage message, final int origin) {
		this.handler.post(new AddMessageTask(this, message, origin));
	}
	
	public final void updatePaymentTransactionId(final FMessage message, final String transactionId, final boolean persist) {
		if (TextUtils.isEmpty(transactionId)) {
			return;
		}
		// The id is set only when the message has none, or the literal placeholder "UNSET". persist
		// decides whether the new id is also written to the messages row.
		if (transactionId.equals(message.paymentTransactionId) || (!TextUtils.isEmpty(message.paymentTransactionId) && !message.paymentTransactionId.equals("UNSET"))) {
			return;
		}
		// The new id is set in memory before the persist check, so with persist false the row
		// keeps its old value.
		message.paymentTransactionId = transactionId;
		if (!persist) {
			return;
		}
		final ContentValues contentValues = new ContentValues();
		contentValues.put("payment_transaction_id", transactionId);
		
		// The row is found by the message key; zero updated rows is logged as a warning while the
		// in-memory id stays changed.
		final int update = this.database.getWritableDatabase().update("messages", contentValues, "key_remote_jid=? AND key_from_me=? AND key_id=?", new String[] { message.key.remoteJid, message.key.fromMe ? "1" : "0", message.key.id });
		if (update > 0) {
			final StringBuilder sb = new StringBuilder();
			sb.append("msgStore/updateMessagePaymentTransactionId/PAY updating trans id into fmsg: ").append(transactionId).append(" for message: ").append(message.key).append(" ").append(update);
			Log.i(sb.toString());
			return;
		}
		final StringBuilder sb2 = new StringBuilder();
		sb2.append("msgStore/updateMessagePaymentTransactionId/PAY could not write trans id into fmsg: ").append(transactionId).append(" for message: ").append(message.key).append(" ").append(update);
		Log.w(sb2.toString());
	}
	
	/**
	 * Looks up a message by jid, type and index and stores it with storeMessage; nothing happens
	 * when none is found.
	 */
	public final void postMessageAt(final String jid, final int mediaWaType, final int index) {
		final FMessage message = this.messageLookup.find(jid, mediaWaType, index);
		if (message != null) {
			this.storeMessage(message);
		}
	}
	
	/**
	 * Synchronized on this instance, like the two markRequestPayment methods. Requires a group jid
	 * containing "-"; each found request message from the sender gets transaction status 13 with
	 * the current time and a change notice 16. No row is written in this method.
	 */
	public final synchronized void cancelPaymentRequests(final String groupJid, final String senderJid) {
		Checks.check(groupJid.contains("-"));
		for (final FMessage.Key key : this.paymentRequestStore.getRequestKeys(groupJid, senderJid)) {
			final FMessage request = this.getMessageByKey(key);
			if (request != null) {
				request.paymentTransaction.status = 13;
				request.paymentTransaction.timestamp = this.clock.currentTimeMillis();
				this.messageNotifier.notifyChanged(request, 16);
			}
		}
	}
	
	/**
	 * Conversation notice 1 goes out before the job exists; only when conversationDeleter returns
	 * a job do notice 2 and the delete service with "action_delete" follow. The overload below
	 * passes null categories and includeStarred true.
	 */
	public final void deleteConversation(final String jid, final String categories, final boolean includeStarred, final boolean deleteFiles) {
		final StringBuilder sb = new StringBuilder();
		sb.append("msgstore/deletemsgs/service/jid ").append(jid);
		Log.i(sb.toString());
		Message.obtain(this.messageNotifier.conversationHandler, 1, jid).sendToTarget();
		final ConversationDeleter.DeleteJob job = this.conversationDeleter.createJob(jid, includeStarred, categories, deleteFiles);
		if (job != null) {
			Message.obtain(this.messageNotifier.conversationHandler, 2, jid).sendToTarget();
			ConversationDeleteService.start(this.context.context, "action_delete", job);
		}
	}
	
	public final void deleteConversation(final String jid, final boolean deleteFiles) {
		this.deleteConversation(jid, null, true, deleteFiles);
	}
	
	/**
	 * Clears a chat but keeps its chat row: the chat list entry is reset at once and the row
	 * deletion runs in the service with "action_clear", all under the read lock.
	 */
	public final void clearConversation(final String jid, final boolean excludeStarred, final boolean deleteFiles) {
		final StringBuilder sb = new StringBuilder();
		sb.append("msgstore/clearmsgs/service/jid ").append(jid).append(" excludeStarred:").append(excludeStarred);
		Log.i(sb.toString());
		Message.obtain(this.messageNotifier.conversationHandler, 1, jid).sendToTarget();
		this.readLock.lock();
		try {
			final ConversationDeleter.DeleteJob job = this.conversationDeleter.createJob(jid, !excludeStarred, null, deleteFiles);
			if (job != null) {
				final boolean plaintextDisabled = this.chatCache.getPlaintextDisabledState(jid) == 1;
				// With excludeStarred the job is built with includeStarred false; starMessages
				// then stars any existing marker rows, and a new marker is added only when
				// plaintext is disabled and none was starred. Without excludeStarred a marker is
				// added whenever plaintext is disabled.
				final boolean addMarker = excludeStarred ? plaintextDisabled & !this.starMessages(jid) : plaintextDisabled;
				this.updateChatListEntry(this.database.getWritableDatabase(), jid);
				if (addMarker) {
					Log.i("msgstore/clearmsgs/service/ adding plaintext disabled message");
					this.addPlaintextDisabledMessage(jid);
				}
				Message.obtain(this.messageNotifier.conversationHandler, 2, jid).sendToTarget();
				ConversationDeleteService.start(this.context.context, "action_clear", job);
			}
		}
		finally {
			this.readLock.unlock();
		}
	}
	
	/**
	 * Caches are invalidated right away on the calling thread; the rows are deleted later by
	 * DeleteMessagesTask on handler.
	 */
	public final void deleteMessages(final Collection<FMessage> messages, final boolean deleteFiles, final boolean updateModTag) {
		final StringBuilder sb = new StringBuilder();
		sb.append("msgstore/deletemessages ").append(messages.size());
		Log.i(sb.toString());
		for (final FMessage message : messages) {
			this.messageCaches.invalidate(message.key);
		}
		this.handler.post(new DeleteMessagesTask(this, messages, deleteFiles, updateModTag));
	}
	
	/**
	 * Empties the message store in one transaction, then clears the media directory. Row 1 and
	 * type 8 rows are kept, group chat rows are reset and kept, other chat rows and the listed
	 * side tables are emptied, and groups with plaintext disabled get a new marker.
	 */
	public final void deleteAllMessages(final boolean deleteMedia) {
		Log.i("msgstore/deleteallmsgs");
		final Stopwatch stopwatch = new Stopwatch("msgstore/deleteallmsgs");
		this.pendingMessages.clear();
		this.readLock.lock();
		Database db = null;
		try {
			db = this.database.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("DELETE FROM messages WHERE _id!=1 AND media_wa_type != 8");
			// The reset runs on every chat row before the delete, so the group rows that survive
			// hold message_table_id 1 and zero unseen counts.
			db.execSQL("UPDATE chat_list SET message_table_id=1, mod_tag=0, unseen_message_count=0, unseen_missed_calls_count=0, unseen_row_count=0, unseen_earliest_message_received_time=0");
			db.execSQL("DELETE FROM chat_list WHERE key_remote_jid NOT LIKE'%-%'");
			db.delete("receipts", null, null);
			db.delete("media_refs", null, null);
			db.delete("media_streaming_sidecar", null, null);
			db.delete("message_thumbnails", null, null);
			db.delete("messages_fts", null, null);
			db.delete("messages_vcards", null, null);
			db.delete("messages_vcards_jids", null, null);
			db.delete("messages_links", null, null);
			db.delete("messages_quotes", null, null);
			db.delete("frequents", null, null);
			db.delete("status_list", null, null);
			this.frequentsCache.clear();
			// Cached ChatInfo objects are reset too; addPlaintextDisabledMessage is called while
			// the transaction is still open, for group jids whose flag is 1.
			for (final Map.Entry<String, ChatInfo> entry : this.chatCache.entries()) {
				final String jid = entry.getKey();
				final ChatInfo chat = entry.getValue();
				chat.reset();
				if (jid.contains("-") && chat.plaintextDisabled == 1) {
					this.addPlaintextDisabledMessage(jid);
				}
			}
			db.setTransactionSuccessful();
		}
		finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			this.readLock.unlock();
		}
		
		final StringBuilder sb2 = new StringBuilder();
		sb2.append("msgstore/deleteallmsgs time spent:").append(stopwatch.stop());
		Log.i(sb2.toString());
		// The media manager is initialized if needed before its directory is cleared; this happens
		// after commit and outside the lock.
		if (!this.mediaManager.initialized) {
			this.mediaManager.initialize();
		}
		Utils.clearDirectory(this.mediaManager.directory);
		// deleteMedia also wipes the media directory and its MediaStore entries; conversation
		// notice 9 is sent either way.
		if (deleteMedia) {
			this.deleteAllMedia();
		}
		Message.obtain(this.messageNotifier.conversationHandler, 9).sendToTarget();
	}
	
	/**
	 * Deletes a conversation's hidden rows in two phases with separate lock holds: first it
	 * releases the files of media rows of types 2, 1, 3, 20, 13 and 9, then it removes every
	 * matching row except type 8 in one delete. Returns true whenever it does not throw.
	 */
	final boolean deleteMessagesFallback(final ConversationDeleter.DeleteJob job) {
		Checks.checkThread();
		final Stopwatch stopwatch = new Stopwatch("msgstore/deletemsgs/fallback");
		final Stopwatch mediaStopwatch = new Stopwatch("msgstore/deletemedia");
		this.readLock.lock();
		try {
			// When the job has no categories the string "null" is bound, which the query's IS NOT
			// test compares against.
			String categories;
			if (!TextUtils.isEmpty(job.deletedMessageCategories)) {
				categories = job.deletedMessageCategories;
			}
			else {
				categories = "null";
			}
			// A row is kept if its _id is above deletedMessageId, or it is starred and above
			// deletedStarredMessageId, or categories were given and its type is not found as a
			// double-quoted token in them; every other row matches. Example: ids 500 and 300
			// without categories: unstarred row 400 matches, starred row 400 and row 600 are kept.
			final Cursor query = this.database.getReadableDatabase().rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE  media_wa_type in ('2' , '1' , '3' , '20' , '13' , '9') AND key_remote_jid=? AND NOT IFNULL((messages._id>? OR (messages._id>? AND messages.starred=1) OR (? IS NOT \"null\" AND ? NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)", new String[] { job.jid, String.valueOf(job.deletedMessageId), String.valueOf(job.deletedStarredMessageId), categories, categories });
			if (query != null) {
				try {
					while (query.moveToNext()) {
						this.deleteMediaFile((MediaMessage) Checks.checkNotNull(this.messageStore.getMessageFromCursor(query, job.jid, true)), job.deleteFiles);
					}
				}
				catch (final SQLiteDiskIOException diskException) {
					this.diskErrorHandler.onDiskError(1);
					throw diskException;
				}
				finally {
					query.close();
				}
			}
		}
		finally {
			this.readLock.unlock();
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("msgstore/deletemedia ").append(job.jid).append(" deleteFiles:").append(job.deleteFiles).append(" timeSpent:").append(mediaStopwatch.stop());
		Log.i(sb.toString());
		Database db = null;
		this.readLock.lock();
		try {
			// Caches for the jid are dropped before the rows go, in the second lock hold.
			this.messageCaches.invalidate(job.jid);
			try {
				String categories;
				if (!TextUtils.isEmpty(job.deletedMessageCategories)) {
					categories = job.deletedMessageCategories;
				}
				else {
					categories = "null";
				}
				db = this.database.getWritableDatabase();
				db.beginTransaction();
				final int deleted = db.delete("messages", "key_remote_jid=? AND media_wa_type!=8 AND NOT IFNULL((messages._id>? OR (messages._id>? AND messages.starred=1) OR (? IS NOT \"null\" AND ? NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)", new String[] { job.jid, String.valueOf(job.deletedMessageId), String.valueOf(job.deletedStarredMessageId), categories, categories });
				final StringBuilder sb2 = new StringBuilder();
				sb2.append("msgstore/deletemsgs/count:").append(deleted);
				Log.i(sb2.toString());
				this.deletedMessageStore.onConversationDeleted(job.jid);
				this.frequentsCache.remove(job.jid);
				db.setTransactionSuccessful();
			}
			finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
		finally {
			this.readLock.unlock();
		}
		final StringBuilder sb3 = new StringBuilder();
		sb3.append("msgstore/deletemsgs/fallback ");
		sb3.append(job.jid);
		sb3.append(" timeSpent:");
		sb3.append(stopwatch.stop());
		Log.i(sb3.toString());
		return true;
	}
	
	/**
	 * Deletes a conversation batch by batch, releasing media files before each batch's rows and
	 * reporting progress after each. Returns true when no rows are left, false when cancelled or
	 * when a batch deletes nothing. The listener sees onStart first and onFinish last.
	 */
	final boolean deleteMessageBatches(final ConversationDeleter.DeleteJob requestedJob, final DeleteProgressListener listener) {
		ConversationDeleter.DeleteJob job = requestedJob;
		// A batch size of 0 or less is logged and replaced by ConversationDeleter.BATCH_SIZE in a
		// copy of the job, which the rest of the method uses.
		if (requestedJob.batchSize <= 0) {
			final StringBuilder sb = new StringBuilder();
			sb.append("msgstore/deletemsgs/batches block size is not positive:").append(requestedJob.batchSize).append(" for jid:").append(requestedJob.jid);
			Log.e(sb.toString());
			job = new ConversationDeleter.DeleteJob(requestedJob.id, requestedJob.jid, ConversationDeleter.BATCH_SIZE, requestedJob.deletedMessageId, requestedJob.deletedStarredMessageId, requestedJob.deletedMessageCategories, requestedJob.deleteFiles);
		}
		Checks.checkThread();
		final PerfTracker tracker = Utils.createPerfTracker("DeleteConversation");
		tracker.start();
		final Stopwatch stopwatch = new Stopwatch("msgstore/deletemsgs/batches");
		listener.onStart();
		final int totalMessages = this.conversationDeleter.countMessages(job.jid);
		this.readLock.lock();
		int deletedCount;
		boolean haveMessagesToDelete;
		try {
			// The marker row is looked up once, up front; it is -1 when the chat has none.
			final int markerRowId = this.getMarkerRowId(job.jid);
			this.messageCaches.invalidate(job.jid);
			String categories;
			if (!TextUtils.isEmpty(job.deletedMessageCategories)) {
				categories = job.deletedMessageCategories;
			}
			else {
				categories = "null";
			}
			final Database db = this.database.getWritableDatabase();
			MessageCursor messageCursor = null;
			deletedCount = 0;
			while (true) {
				if (listener.isCancelled()) {
					haveMessagesToDelete = true;
					break;
				}
				try {
					messageCursor = this.conversationDeleter.nextBatch(job);
					// Stops as finished when nextBatch reports ref 1, or when the marker is to be
					// kept and the batch holds only the marker row. Example: marker row 42 and a
					// batch with ref 42 and one row end the loop.
					if (messageCursor.ref == 1L || (job.keepPlaintextMarker && messageCursor.ref == markerRowId && messageCursor.cursor.getCount() == 1)) {
						haveMessagesToDelete = false;
						break;
					}
					// Files are released before the rows of the batch are deleted. readKeyIds must
					// run while the cursor is still open, because the finally block closes it.
					this.deleteMediaFiles(messageCursor.cursor, job.jid, job.deleteFiles);
					final Collection<String> keyIds = readKeyIds(messageCursor.cursor);
					db.beginTransaction();
					// The marker is protected only in batches whose ref is at or below it, by
					// binding its id as a seventh argument to the selection MessageQueries builds.
					final boolean keepMarker = job.keepPlaintextMarker && messageCursor.ref <= markerRowId;
					final String[] selectionArgs = new String[keepMarker ? 7 : 6];
					selectionArgs[0] = job.jid;
					selectionArgs[1] = String.valueOf(job.deletedMessageId);
					selectionArgs[2] = String.valueOf(job.deletedStarredMessageId);
					selectionArgs[3] = categories;
					selectionArgs[4] = categories;
					selectionArgs[5] = String.valueOf(messageCursor.ref);
					if (keepMarker) {
						selectionArgs[6] = String.valueOf(markerRowId);
					}
					final int deleted = db.delete("messages", MessageQueries.getBatchDeleteSelection(keepMarker), selectionArgs);
					// A batch that deletes nothing ends the loop with haveMessagesToDelete true
					// and without a commit.
					if (deleted == 0) {
						final StringBuilder sb3 = new StringBuilder();
						sb3.append("msgstore/deletemsgs/batches stopped at ref:").append(messageCursor.ref);
						Log.w(sb3.toString());
						haveMessagesToDelete = true;
						break;
					}
					// Deleted-message records for the batch's key ids are updated in the same
					// transaction, before it commits.
					this.deletedMessageStore.onMessagesDeleted(job.jid, keyIds);
					db.setTransactionSuccessful();
					deletedCount += deleted;
					final StringBuilder sb2 = new StringBuilder();
					sb2.append("msgstore/deletemsgs/batches batchref: ");
					sb2.append(messageCursor.ref);
					sb2.append(" time:");
					sb2.append(stopwatch.lap());
					Log.d(sb2.toString());
				}
				finally {
					if (messageCursor != null && messageCursor.cursor != null) {
						messageCursor.cursor.close();
					}
					// Ending without commit rolls back a batch that stopped early or threw.
					if (db.inTransaction()) {
						db.endTransaction();
					}
				}
				// Progress carries the running total; for example 500, then 1000 with batches of
				// 500 rows.
				listener.onProgress(deletedCount);
			}
			// The frequents entry is removed only when not cancelled; caches are invalidated again
			// after the loop.
			if (!listener.isCancelled()) {
				this.frequentsCache.remove(job.jid);
			}
			this.messageCaches.invalidate(job.jid);
		}
		finally {
			this.readLock.unlock();
		}
		listener.onFinish();
		Log.i("msgstore/deletemsgs/batches " + job.jid + " haveMessagesToDelete:" + haveMessagesToDelete + " timeSpent:" + stopwatch.stop() + " currentMessages:" + deletedCount + " totalMessages:" + totalMessages);
		tracker.setValue(1, deletedCount);
		tracker.setValue(2, totalMessages);
		tracker.stop();
		return !haveMessagesToDelete;
	}
	
	/**
	 * Records the server's acknowledgement of an own message: status 4, the server timestamp and
	 * the recipient count. Returns false for an incoming key, an unknown message, or a status
	 * already at or beyond 4 in StatusOrder, so a late acknowledgement never lowers a status.
	 */
	final boolean handleReceivedByServer(final FMessage.Key key, final int recipientCount, final long serverTimestamp) {
		if (!key.fromMe) {
			final StringBuilder sb = new StringBuilder();
			sb.append("msgstore/receivedbyserver/error ").append(key.remoteJid).append(" ").append(key.id);
			Log.e(sb.toString());
			return false;
		}
		final FMessage message = this.getMessageByKey(key);
		if (message == null) {
			final StringBuilder sb2 = new StringBuilder();
			sb2.append("msgstore/receivedbyserver/nosuchmessage: ").append(key);
			Log.w(sb2.toString());
			return false;
		}
		if (StatusOrder.compare(message.status, 4) >= 0) {
			final StringBuilder sb = new StringBuilder();
			sb.append("msgstore/receivedbyserver/statusdowngrade: ").append(key).append(" current:").append(message.status).append(" new:4");
			Log.w(sb.toString());
			return false;
		}
		message.setStatus(4);
		message.receiptServerTimestamp = serverTimestamp;
		message.recipientCount = recipientCount;
		boolean updateStatusList;
		// For a status post, the own status entry under the empty jid takes the server timestamp
		// only when this message is its latest; its row is then updated below.
		if ("status@broadcast".equals(message.key.remoteJid)) {
			final StatusInfo ownStatus = this.statusStore.get("");
			if (ownStatus == null || ownStatus.messageTableId != message.rowId) {
				updateStatusList = false;
			}
			else {
				ownStatus.timestamp = serverTimestamp;
				updateStatusList = true;
			}
		}
		else {
			updateStatusList = false;
		}
		// Example: server time 1,000,500 and message timestamp 1,000,000 log a delay of 500.
		final long delay = FMessageUtils.currentServerTime(this.clock) - message.timestamp;
		final StringBuilder sb3 = new StringBuilder();
		sb3.append("msgstore/receivedbyserver/receipt/server/delay ").append(delay).append(" id=").append(key.id);
		Log.i(sb3.toString());
		// The receipt is logged and listeners are notified before the row is written.
		this.receiptSender.logServerReceipt(message, 1, this.getSendCount(message.key), delay, false);
		this.messageNotifier.notifyChanged(message, -1);
		this.readLock.lock();
		try {
			this.statements.prepare();
			final SQLiteStatement statement;
			// Broadcast rows are matched by timestamp, direction and key id instead of remote jid,
			// so index 4 binds the timestamp there and the remote jid in the other statement.
			if (Utils.isBroadcastJid(message.key.remoteJid)) {
				statement = this.statements.updateBroadcastReceipt;
				statement.bindLong(1, message.status);
				statement.bindLong(2, serverTimestamp);
				statement.bindLong(3, message.recipientCount);
				statement.bindLong(4, message.timestamp);
				statement.bindLong(5, message.key.fromMe ? 1L : 0L);
				statement.bindString(6, message.key.id);
			}
			else {
				statement = this.statements.updateReceipt;
				statement.bindLong(1, message.status);
				statement.bindLong(2, serverTimestamp);
				statement.bindLong(3, message.recipientCount);
				statement.bindString(4, message.key.remoteJid);
				statement.bindLong(5, message.key.fromMe ? 1L : 0L);
				statement.bindString(6, message.key.id);
			}
			statement.execute();
			if (updateStatusList) {
				final ContentValues contentValues = new ContentValues(1);
				contentValues.put("timestamp", serverTimestamp);
				this.database.getWritableDatabase().update("status_list", contentValues, "key_remote_jid=?", new String[] { "" });
			}
			if (Utils.isBroadcastJid(message.key.remoteJid)) {
				// Propagate the new status to the cached per-recipient copies of this broadcast message.
				this.messageCaches.forEachRecent(cached -> {
					if (cached.broadcast && cached.timestamp == message.timestamp && cached.key.fromMe && cached.key.id.equals(message.key.id)) {
						cached.setStatus(message.status);
					}
				});
			}
		}
		finally {
			this.readLock.unlock();
		}
		// After the acknowledgement, a pending payment's tmp id row is removed from
		// tmp_transactions; one deleted row is logged as done, any other count as a warning.
		if (message.paymentTransaction != null && message.paymentTransaction.pendingTransaction != null) {
			final String tmpId = message.paymentTransaction.pendingTransaction.getTmpId();
			if (!TextUtils.isEmpty(tmpId)) {
				if (this.paymentStore.databaseHelper.getReadableDatabase().delete("tmp_transactions", "tmp_id=?", new String[] { tmpId }) == 1) {
					Log.d("PAY: PaymentStore removePaymentTransactionTmpInfo deleted: " + tmpId);
				}
				else {
					Log.w("PAY: PaymentStore removePaymentTransactionTmpInfo could not delete: " + tmpId);
				}
			}
		}
		return true;
	}
	
	/**
	 * Decides whether a decline or cancel may close the request, and sets the request status when
	 * it may: 15 for a decline, 18 for a cancel. In groups a decline is refused when neither the
	 * request key nor the handled message is own, and a cancel is refused unless the own user id
	 * with the fixed domain suffix equals the request's sender jid. Any other message type throws
	 * IllegalStateException.
	 */
	private boolean canHandlePaymentRequest(final FMessage.Key key, final FMessage handledMessage, final PaymentTransaction paymentInfo) {
		if (handledMessage instanceof PaymentRequestDeclinedMessage) {
			if (key.remoteJid.contains("-") && !key.fromMe && !handledMessage.key.fromMe) {
				return false;
			}
			paymentInfo.status = 15;
			return true;
		}
		if (handledMessage instanceof PaymentRequestCancelledMessage) {
			if (key.remoteJid.contains("-")) {
				final StringBuilder sb = new StringBuilder();
				sb.append(this.accountInfo.getUser()).append("@s.whatsapp.net");
				if (!sb.toString().equals(paymentInfo.senderJid)) {
					return false;
				}
			}
			paymentInfo.status = 18;
			return true;
		}
		throw new IllegalStateException("PAY: Handled message is not FMessagePaymentRequestDeclined or FMessagePaymentRequestCancelled");
	}
	
	/**
	 * Closes a payment request after a decline or cancel. With the request message present, the
	 * transaction gets the new status and time and is stored through updateStatus; a follow-up
	 * task and notice 16 go out only when that succeeds, but true is returned either way. With the
	 * message hidden, the stored transaction is replaced, and true comes back only when that
	 * worked.
	 */
	public final synchronized boolean markRequestPaymentMessageHandled(final FMessage handledMessage, final String requestKeyId) {
		final PaymentTransaction request = this.paymentRequestStore.getTransaction(requestKeyId, null);
		if (request != null) {
			final StringBuilder sb = new StringBuilder();
			sb.append("msgStore/markRequestPaymentMessageHandled request message id: ").append(request.id);
			Log.i(sb.toString());
			final FMessage.Key requestKey = new FMessage.Key(request.messageRemoteJid, request.messageFromMe, request.messageId);
			final FMessage requestMessage = this.getMessageByKey(requestKey);
			if (requestMessage != null) {
				final int previousStatus = request.status;
				if (this.canHandlePaymentRequest(requestKey, handledMessage, request)) {
					request.timestamp = this.clock.currentTimeMillis();
					requestMessage.paymentTransaction = request;
					if (this.paymentRequestStore.updateStatus(requestMessage.key, requestMessage.paymentTransaction, previousStatus, 0L, 0)) {
						this.executor.post(new PaymentRequestHandledTask(this, requestMessage));
						this.messageNotifier.notifyChanged(requestMessage, 16);
					}
					return true;
				}
			}
			else if (this.isMessageHidden(requestKey) && this.canHandlePaymentRequest(requestKey, handledMessage, request)) {
				final PaymentTransaction stored = this.paymentRequestStore.getTransaction(request.messageId, request.id);
				boolean replaced;
				if (stored == null) {
					replaced = false;
				}
				else {
					request.timestamp = this.paymentRequestStore.clock.currentTimeMillis();
					replaced = this.paymentRequestStore.replacePaymentInfo(request.messageId, request, stored);
				}
				if (replaced) {
					this.paymentManager.backgroundExecutor.execute(new PaymentInfoUpdateTask(this.paymentManager, request));
					this.executor.post(new PaymentInfoHandledTask(this, request));
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Creates a type 19 message for jid with the current time and the given plaintext type and
	 * time, posts PlaintextMessageAddedTask, then adds it through dispatchMessage. Returns false
	 * without doing anything for the reserved jid checked first, otherwise whether a chat was
	 * created.
	 */
	private boolean insertPlaintextDisabledMessage(final String jid, final int type, final Long time) {
		if ("0@s.whatsapp.net".equals(jid)) {
			return false;
		}
		final FMessage message = this.messagePlaintextStore.messageFactory.createMessage(jid, this.messagePlaintextStore.clock.currentTimeMillis(), 19);
		message.setPlaintextType(type);
		message.plaintextTime = time;
		this.executor.post(new PlaintextMessageAddedTask(this, message));
		final StringBuilder sb = new StringBuilder();
		sb.append("added plaintext disabled message; jid=").append(jid);
		Log.i(sb.toString());
		return this.dispatchMessage(message, -1);
	}
	
	/**
	 * Counts the chat's visible rows under the same deleted_chat_jobs test as the cursors, leaving
	 * out type 8; 0 when the query returns no row.
	 */
	final long countMessages(final String jid) {
		final String[] selectionArgs = { jid, jid, jid, jid, jid };
		this.readLock.lock();
		try {
			try (final Cursor query = this.database.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND media_wa_type!=8 AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)", selectionArgs)) {
				if (query.moveToFirst()) {
					return query.getLong(0);
				}
			}
		}
		finally {
			this.readLock.unlock();
		}
		return 0L;
	}
	
	public final MessageCursor getMessageCursorIndexed(final String jid, final long ref, final int count) {
		return this.queryMessages(jid, ref, count);
	}
	
	/**
	 * Returns the chat jid of a row, or null when no row has that _id; try-with-resources closes
	 * the cursor.
	 */
	public final String getMessageJid(final long rowId) {
		this.readLock.lock();
		try (final Cursor cursor = this.database.getReadableDatabase().rawQuery("SELECT key_remote_jid FROM messages WHERE _id=?", new String[] { Long.toString(rowId) })) {
			String jid = null;
			final int columnIndex = cursor.getColumnIndex("key_remote_jid");
			if (cursor.moveToNext()) {
				jid = cursor.getString(columnIndex);
			}
			return jid;
		}
		finally {
			this.readLock.unlock();
		}
	}
	
	/**
	 * Distinct chat jids found in messages, leaving out the status broadcast jid and the value -1;
	 * the order is whatever SQLite returns.
	 */
	public final Collection<String> getChatJids() {
		final ArrayList<String> list = new ArrayList<String>();
		this.readLock.lock();
		try {
			final Cursor cursor = Checks.checkNotNull(this.database.getReadableDatabase()).rawQuery("SELECT DISTINCT key_remote_jid FROM messages WHERE key_remote_jid!=-1 AND key_remote_jid != 'status@broadcast'", null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						list.add(cursor.getString(0));
					}
				}
				finally {
					cursor.close();
				}
			}
		}
		finally {
			this.readLock.unlock();
		}
		return list;
	}
	
	/**
	 * Hidden means no stored message for the key, or one that messageStore reports as deleted.
	 */
	public final boolean isMessageHidden(final FMessage.Key key) {
		final FMessage message = this.getMessageByKey(key);
		return message == null || this.messageStore.isMessageDeleted(message);
	}
	
	/**
	 * Stores a message and returns true when it or a newly added marker created a chat. Status
	 * posts go straight to dispatchMessage; every other message passes through logAndDispatch
	 * first.
	 */
	public final boolean storeMessage(final FMessage message) {
		FMessageUtils.normalize(message);
		boolean markerChatAdded;
		if (!"status@broadcast".equals(message.key.remoteJid)) {
			// When Utils.stripsSoftHyphens holds, plain text with textFlags 0 loses every U+00AD
			// soft hyphen.
			if (Utils.stripsSoftHyphens() && message.hasText() && message.textFlags == 0 && Checks.checkNotNull(message.getText()).contains("\u00ad")) {
				message.setText(message.getText().replace("\u00ad", ""));
			}
			if (!FMessageUtils.isSystemMessage(message) && !this.blockList.contains(message.key.remoteJid)) {
				// A chat not yet cached gets a marker first, for groups only when the user is a
				// member; a cached chat with no message, last row 1, has its plaintext state
				// checked through PlaintextCallback. System messages and blocked jids skip both.
				if (!this.chatCache.contains(message.key.remoteJid)) {
					if (!message.key.remoteJid.contains("-") || this.groupCache.isMember(message.key.remoteJid)) {
						markerChatAdded = this.insertPlaintextDisabledMessage(message.key.remoteJid, message.plaintextType, message.plaintextTime);
					}
					else {
						markerChatAdded = false;
					}
				}
				else {
					if (this.jidStore.getLastMessageRowId(message.key.remoteJid) == 1L) {
						this.messagePlaintextStore.checkPlaintext(message.key.remoteJid, new PlaintextCallback(this, message));
					}
					markerChatAdded = false;
				}
			}
			else {
				markerChatAdded = false;
			}
			this.logAndDispatch(message, -1);
		}
		else {
			markerChatAdded = false;
		}
		return this.dispatchMessage(message, -1) || markerChatAdded;
	}
	
	/**
	 * Rewrites an existing message row and its side data in one transaction and returns true when
	 * the transaction was marked successful. status is the new status being applied and decides
	 * whether broadcast copies are made.
	 */
	public final boolean updateMessage(final FMessage message, final int status) {
		this.readLock.lock();
		Database db = null;
		boolean updated = false;
		int copies = 0;
		try {
			try {
				db = this.database.getWritableDatabase();
				this.statements.prepare();
				db.beginTransaction();
				final boolean broadcastCopy = message.key.fromMe && message.broadcast && Utils.isBroadcastListJid(message.key.remoteJid) && !"status@broadcast".equals(message.key.remoteJid);
				final boolean delivered = status == 4 || status == 1;
				// Own broadcast-list messages reaching status 4 or 1 get a row per recipient from
				// the comma-separated remoteResource, each with the list jid as remoteResource.
				// Recipients that already have the copy hit a constraint and are skipped; copies
				// counts only the new ones, for media references.
				if (broadcastCopy && delivered) {
					final String[] recipientJids = message.remoteResource.split(",");
					for (final String recipientJid : recipientJids) {
						try {
							final FMessage copy = MessageFactory.copyWithKey(new FMessage.Key(recipientJid, true, message.key.id), message);
							copy.participantHash = null;
							copy.remoteResource = message.key.remoteJid;
							this.insertMessageRow(copy);
							this.updateChatForMessage(db, copy);
							copies++;
						}
						catch (final SQLiteConstraintException duplicate) {
							Log.i("msgstore/updatemessageinbackground duplicate", duplicate);
						}
					}
				}
				// A dirty payment transaction gets its id in memory only, is marked clean and may
				// fulfil a linked request message.
				if (message.paymentTransaction != null && message.paymentTransaction.isDirty()) {
					this.updatePaymentTransactionId(message, this.paymentRequestStore.getTransactionId(message, true), false);
					message.paymentTransaction.setDirty(false);
					this.markRequestPaymentMessageFulfilled(message);
				}
				SQLiteStatement sqLiteStatement;
				// Undelivered broadcast-list messages use updateBroadcastMessage, bound field by
				// field and matched by key id in slot 20; all other messages use updateMessage as
				// bound by MessageBinder.
				if (broadcastCopy && !delivered) {
					sqLiteStatement = this.statements.updateBroadcastMessage;
					sqLiteStatement.bindLong(1, message.status);
					sqLiteStatement.bindLong(2, 2L);
					MessageBinder.bindData(message, sqLiteStatement, 4, 3);
					sqLiteStatement.bindLong(5, message.timestamp);
					MessageBinder.bindValue(6, message.getMediaUrl(), sqLiteStatement);
					MessageBinder.bindValue(7, message.getMediaMimeType(), sqLiteStatement);
					sqLiteStatement.bindLong(8, message.mediaWaType);
					sqLiteStatement.bindLong(9, message.getMediaSize());
					MessageBinder.bindValue(10, message.getMediaName(), sqLiteStatement);
					MessageBinder.bindValue(11, message.getMediaCaption(), sqLiteStatement);
					MessageBinder.bindValue(12, message.getMediaHash(), sqLiteStatement);
					sqLiteStatement.bindLong(13, message.getMediaDuration());
					sqLiteStatement.bindLong(14, message.origin);
					sqLiteStatement.bindDouble(15, message.getLatitude());
					sqLiteStatement.bindDouble(16, message.getLongitude());
					MessageBinder.bindValue(17, Utils.joinJids(message.mentionedJids), sqLiteStatement);
					MessageBinder.bindValue(18, this.messageBinder.rawSerializer.serialize(message.getThumbImage()), sqLiteStatement);
					MessageBinder.bindValue(19, message.getRawData(), sqLiteStatement);
					sqLiteStatement.bindString(20, message.key.id);
				}
				else {
					sqLiteStatement = this.statements.updateMessage;
					this.messageBinder.bindUpdate(message, sqLiteStatement);
				}
				final MessageAttachment attachment = message.getAttachment();
				if (attachment != null) {
					boolean dirty;
					synchronized (attachment) {
						dirty = attachment.dirty;
					}
					// A dirty attachment either saves its thumbnail or, without one, goes to
					// onMessageDeleted; in both cases it is marked saved.
					if (dirty) {
						if (attachment.getThumbnail() != null) {
							this.deletedMessageStore.onAttachmentSaved(attachment.getThumbnail(), message.key);
						}
						else {
							this.deletedMessageStore.onMessageDeleted(message);
						}
						attachment.markSaved();
					}
				}
				final MessageKeyData keyData = message.getKeyData();
				if (keyData != null) {
					boolean dirty;
					synchronized (keyData) {
						dirty = keyData.dirty;
					}
					// Dirty key data is written to messageKeyStore and marked saved.
					if (dirty) {
						this.messageKeyStore.save(keyData.getData(), message.key);
						keyData.markSaved();
					}
				}
				if (message instanceof CallLogMessage) {
					this.callLogStore.add((CallLogMessage) message);
				}
				else if (message instanceof MissedCallMessage) {
					this.missedCallStore.add((MissedCallMessage) message);
				}
				sqLiteStatement.execute();
				db.setTransactionSuccessful();
				// The update statement runs last, after the side data, and messageStore takes the
				// message only once the transaction is marked successful.
				this.messageStore.addMessage(message);
			}
			catch (final IOException ioException) {
				// An IOException rolls back and returns false, but media references are still
				// added for any copies counted before the failure.
				Log.e(ioException);
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				return this.afterMessageUpdate(message, copies, false);
			}
			finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			updated = true;
		}
		finally {
			this.readLock.unlock();
		}
		return this.afterMessageUpdate(message, copies, updated);
	}

	/**
	 * Adds one media reference per broadcast copy; example: 3 new copies add 3 references to the
	 * shared file. Returns updated unchanged.
	 */
	private boolean afterMessageUpdate(final FMessage message, final int copies, final boolean updated) {
		if (message instanceof MediaMessage && copies > 0) {
			final File file = Checks.checkNotNull(((MediaMessage) message).mediaData).file;
			if (file != null) {
				this.mediaFileManager.addReferences(file, copies, true);
			}
		}
		return updated;
	}
	
	/**
	 * Gives message the stored row's id and state and re-saves it with status 5. When the chat
	 * is open and the row is already read, or the status is 13, a read notice is sent
	 * instead of an unread one.
	 */
	private boolean handleCryptoRetry(final FMessage message, final FMessage existing) {
		message.copyFrom(existing);
		if (message.paymentTransaction != null && message.paymentTransaction.hasTransaction()) {
			message.paymentTransaction.setDirty(true);
		}
		// Status 5 makes no broadcast copies in updateMessage, since copies need 4 or 1.
		final boolean updated = this.updateMessage(message, 5);
		boolean notified = false;
		if (updated) {
			this.messageNotifier.notifyChanged(message, 5);
			final String jid = message.key.remoteJid;
			this.messageNotifier.chatHandler.post(new ChatChangedTask(this, jid));
			if (this.openChats.isOpen(jid)) {
				final ChatInfo chat = this.chatCache.get(jid);
				// Evaluated as: cached chat read at or past this row, or status 13.
				if (chat != null && chat.lastReadMessageTableId >= message.rowId || message.status == 13) {
					this.chatNotifier.notifyRead(message);
					notified = true;
				}
			}
			if (!notified) {
				this.chatNotifier.notifyUnread(message);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Inserts one message row plus its quote, search, mention, link, attachment, key and call-log
	 * side rows, using the caller's open transaction, and sets message.rowId from the insert. May
	 * throw IOException, which callers treat as a failed add.
	 */
	private void insertMessageRow(final FMessage message) throws IOException {
		message.quotedRowId = 0L;
		String linkSource = null;
		// The quoted message is inserted first as its own row with its own quote cleared, so
		// quotes nest one level; its row id goes into quotedRowId, which stays 0 without a quote.
		if (message.quotedMessage != null) {
			message.quotedMessage.quotedMessage = null;
			this.messageBinder.bindInsert(message.quotedMessage, this.statements.insertQuotedMessage);
			message.quotedRowId = this.statements.insertQuotedMessage.executeInsert();
		}
		if (message.paymentTransaction != null && message.paymentTransaction.isDirty()) {
			this.updatePaymentTransactionId(message, this.paymentRequestStore.getTransactionId(message, true), false);
			message.paymentTransaction.setDirty(false);
			this.markRequestPaymentMessageFulfilled(message);
		}
		this.messageBinder.bindInsert(message, this.statements.insertMessage);
		message.rowId = this.statements.insertMessage.executeInsert();
		// Search text joins the message's and the quoted message's index text with one space;
		// example: "hello" and "world" are indexed as "hello world". Status posts are not indexed.
		if (this.ftsIndexer.isReady() && !"status@broadcast".equals(message.key.remoteJid)) {
			String content = this.ftsIndexer.getIndexContent(message);
			if (message.quotedMessage != null) {
				final String quoted = this.ftsIndexer.getIndexContent(message.quotedMessage);
				if (!TextUtils.isEmpty(quoted)) {
					if (!TextUtils.isEmpty(content)) {
						content = content + " ";
					}
					content += quoted;
				}
			}
			if (!content.isEmpty()) {
				final String normalized = FtsText.normalize(content, this.textNormalizer);
				final ContentValues contentValues = new ContentValues(2);
				contentValues.put("docid", message.rowId);
				contentValues.put("content", normalized);
				// A docid already in messages_fts fails the insert with a constraint error, and
				// the content is updated instead.
				try {
					this.database.getWritableDatabase().insertOrThrow("messages_fts", contentValues);
				}
				catch (final SQLiteConstraintException ex) {
					this.database.getWritableDatabase().update("messages_fts", contentValues, "docid=?", new String[] { String.valueOf(message.rowId) });
				}
			}
		}
		final MessageAttachment attachment = message.getAttachment();
		if (attachment != null) {
			boolean dirty;
			synchronized (attachment) {
				dirty = attachment.dirty;
			}
			// Only a dirty attachment with a thumbnail is saved here; one without a thumbnail
			// stays dirty.
			if (dirty && attachment.getThumbnail() != null) {
				this.deletedMessageStore.onAttachmentSaved(attachment.getThumbnail(), message.key);
				attachment.markSaved();
			}
		}

		final MessageKeyData keyData = message.getKeyData();
		if (keyData != null) {
			boolean dirty;
			synchronized (keyData) {
				dirty = keyData.dirty;
			}
			if (dirty) {
				this.messageKeyStore.save(keyData.getData(), message.key);
				keyData.markSaved();
			}
		}
		if (this.mentionIndexer.isEnabled() && Features.mentionIndexEnabled && message.key.remoteJid != null) {
			// Mentions are indexed with the sender: remoteResource in groups, the chat jid
			// otherwise; a multi-mention message indexes each of its texts under the same row.
			final String sender = message.key.remoteJid.contains("-") ? message.remoteResource : message.key.remoteJid;
			if (message instanceof MentionMessage) {
				this.mentionIndexer.index(message.getText(), message.rowId, sender, message.key.remoteJid);
			}
			else if (message instanceof MultiMentionMessage) {
				for (final String text : ((MultiMentionMessage) message).getTexts()) {
					this.mentionIndexer.index(text, message.rowId, sender, message.key.remoteJid);
				}
			}
		}
		if (this.linkIndexer.isEnabled() && !"status@broadcast".equals(message.key.remoteJid)) {
			// Links come from the text of text and group notification messages, or from the
			// caption of images and videos; other types pass null to LinkExtractor. Each link gets
			// a messages_links row holding its position as link_index, not its text.
			if (!(message instanceof TextMessage) && !(message instanceof GroupNotificationMessage)) {
				if (message instanceof ImageMessage || message instanceof VideoMessage) {
					linkSource = ((MediaMessage) message).caption;
				}
			}
			else {
				linkSource = message.getText();
			}
			final ArrayList<String> links = LinkExtractor.extract(linkSource);
			if (links != null) {
				for (int i = 0; i < links.size(); ++i) {
					final ContentValues linkValues = new ContentValues(3);
					linkValues.put("message_row_id", message.rowId);
					linkValues.put("key_remote_jid", message.key.remoteJid);
					linkValues.put("link_index", Integer.toString(i));
					this.database.getWritableDatabase().insert("messages_links", linkValues);
				}
			}
		}
		if (message instanceof CallLogMessage) {
			this.callLogStore.add((CallLogMessage) message);
			return;
		}
		if (message instanceof MissedCallMessage) {
			this.missedCallStore.add((MissedCallMessage) message);
		}
	}
	
	public final void addPlaintextDisabledMessage(final String jid) {
		this.insertPlaintextDisabledMessage(jid, 0, null);
	}
	
	/**
	 * Finds the own marker row: type 0 with status 6 and media_size 19. Returns the first such _id
	 * as an int, or -1 when there is none.
	 */
	private int getMarkerRowId(final String jid) {
		this.readLock.lock();
		try {
			try (final Cursor query = this.database.getWritableDatabase().query("messages", new String[] { "_id" }, "key_remote_jid=? AND key_from_me=1 AND media_wa_type=0 AND status=6 AND media_size=19", new String[] { jid }, null)) {
				if (query.moveToFirst()) {
					return query.getInt(0);
				}
			}
		}
		finally {
			this.readLock.unlock();
		}
		return -1;
	}
	
	/**
	 * Runs addMessageInternal with one disk retry and turns the result into notifier messages,
	 * with origin as their arg1. Returns true only when the add succeeded and created a chat.
	 */
	private boolean dispatchMessage(final FMessage message, final int origin) {
		this.readLock.lock();
		boolean handled = true;
		try {
			final AddResult result = this.addMessageInternal(message, 1);
			if (result.wasSuccess) {
				// Successful own messages below status 4 in StatusOrder are kept in
				// pendingMessages.
				if (message.key.fromMe && StatusOrder.compare(message.status, 4) < 0) {
					this.pendingMessages.put(message.key, message);
				}
				// A new chat gets notice 4 only; otherwise notice 5, plus notice 6 when the chat
				// was unarchived.
				if (result.chatAdded) {
					Message.obtain(this.messageNotifier.messageHandler, 4, origin, 0, message).sendToTarget();
					return handled;
				}
				Message.obtain(this.messageNotifier.messageHandler, 5, origin, 0, message).sendToTarget();
				if (result.chatUnarchived) {
					Message.obtain(this.messageNotifier.messageHandler, 6, origin, 0, message).sendToTarget();
				}
			}
			else if (result.isDuplicate) {
				FMessage existing;
				// Only incoming duplicates whose stored row is type 11 are replaced; every other
				// duplicate is unhandled and gets notice 3.
				if (!message.key.fromMe && (existing = Checks.checkNotNull(this.messageStore.getMessageByKey(message.key))).mediaWaType == 11) {
					// For status posts the stored row is deleted and the new one added with the
					// old timestamp, then StatusReplacedTask is posted.
					if ("status@broadcast".equals(existing.key.remoteJid)) {
						message.timestamp = existing.timestamp;
						this.deleteMessage(existing, true, false, false);
						this.addMessageInternal(message, 1);
						this.messageNotifier.messageHandler.post(new StatusReplacedTask(this, message, origin));
					}
					else if (existing.hasFlag(32) && !message.hasFlag(8)) {
						// When the stored row has flag 32 and the new message lacks flag 8, a new
						// type 19 message with the same key and time replaces it instead of the
						// received one.
						Log.i("msgstore/addmessage/crypto-retry-reject/mismatch declared hsm");
						handled = this.handleCryptoRetry(MessageFactory.create(message.key, message.timestamp, (byte) 19), existing);
					}
					else {
						handled = this.handleCryptoRetry(message, existing);
					}
					// Every replacement path marks the message replaced and sends notice 11;
					// notice 3 follows only if the retry update failed.
					FMessageUtils.markReplaced(message);
					Message.obtain(this.messageNotifier.messageHandler, 11, message).sendToTarget();
				}
				else {
					handled = false;
				}
				if (!handled) {
					Message.obtain(this.messageNotifier.messageHandler, 3, message).sendToTarget();
				}
			}
			return false;
		}
		finally {
			this.readLock.unlock();
		}
	}
	
	/**
	 * Logs the add and hands the message to messageDispatcher; self-sent messages get status 13
	 * first.
	 */
	private void logAndDispatch(final FMessage message, final int origin) {
		final StringBuilder sb = new StringBuilder();
		String direction;
		if (message.key.fromMe) {
			direction = "send";
		}
		else {
			direction = "recv";
		}
		sb.append("msgstore/add/").append(direction).append("; key=").append(message.key).append("; media_wa_type=").append(message.mediaWaType).append("; status=").append(message.status);
		Log.i(sb.toString());
		if (FMessageUtils.isSelfSend(this.accountInfo, message)) {
			Log.d("msgstore/add/self-send");
			message.setStatus(13);
		}
		// Off the main looper the dispatch is posted as DispatchTask and this thread waits up to 5
		// seconds on the latch; after a timeout or interruption it returns anyway, and the task
		// may still run later.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			final CountDownLatch countDownLatch = new CountDownLatch(1);
			this.executor.post(new DispatchTask(this, message, origin, countDownLatch));
			try {
				countDownLatch.await(5L, TimeUnit.SECONDS);
			}
			catch (final InterruptedException ex) {
				Log.e(ex);
			}
			return;
		}
		this.messageDispatcher.dispatch(message, origin);
	}
	
	/**
	 * Stars every own marker row of the chat; returns true when at least one row changed.
	 */
	private boolean starMessages(final String jid) {
		this.readLock.lock();
		try {
			final ContentValues contentValues = new ContentValues(1);
			contentValues.put("starred", 1);
			return this.database.getWritableDatabase().update("messages", contentValues, "key_remote_jid=? AND key_from_me=1 AND media_wa_type=0 AND status=6 AND media_size=19", new String[] { jid }) > 0;
		}
		finally {
			this.readLock.unlock();
		}
	}

	/**
	 * Inserts a message with its broadcast copies and chat or status list updates in one
	 * transaction, then adds media references and queues pending payloads. retries is how many
	 * more times a disk I/O error may restart the whole add after closing the database;
	 * dispatchMessage passes 1.
	 */
	private AddResult addMessageInternal(final FMessage message, final int retries) {
		final String jid = message.key.remoteJid;
		final boolean isStatus = "status@broadcast".equals(jid);
		boolean chatAdded = false;
		if (isStatus) {
			// Expired status posts, and below posts from unknown senders, are reported as
			// successful although no row is written.
			if (this.statusStore.isExpired(message)) {
				Log.i("msgstore/statusexpired/" + message.key + " timestamp:" + message.timestamp);
				return new AddResult(true, false, false, false);
			}
			if (!message.key.fromMe && !"0@s.whatsapp.net".equals(message.remoteResource)) {
				final Contact contact = this.contactStore.findContact(message.remoteResource);
				if (contact == null || contact.contactInfo == null) {
					final boolean cached = contact != null && contact.statusValidUntil >= this.clock.currentTimeMillis();
					Log.i(new StringBuilder("msgstore/status-from-unknown/ id:").append(message.key.id).append(" from:").append(message.remoteResource).append(" timestamp:").append(message.timestamp).append(" cached:").append(cached).append(" contact-is-null:").append(contact == null).toString());
					final StatusFromUnknownEvent event = new StatusFromUnknownEvent();
					event.cached = cached;
					this.fieldStats.channel.send(event);
					return new AddResult(true, false, false, false);
				}
				// A known sender's status validity is pushed to now plus 7 days, 604,800,000 ms,
				// whenever it ends before the post time plus one day, 86,400,000 ms.
				if (contact.statusValidUntil < message.timestamp + 86400000L) {
					contact.statusValidUntil = this.clock.currentTimeMillis() + 604800000L;
					this.contactStore.updateContacts(Collections.singletonList(contact));
				}
			}
		}
		// Incoming quotes are linked to the stored original unless it is of type 15, 11 or 12.
		if (!message.key.fromMe && message.quotedMessage != null) {
			final FMessage original = this.getMessageByKey(message.quotedMessage.key);
			if (original != null && original.mediaWaType != 15 && original.mediaWaType != 11 && original.mediaWaType != 12) {
				this.messageFactory.linkQuotedMessage(message, original);
			}
		}
		final int isGroup = jid.contains("-") ? 1 : 0;
		final boolean isBroadcastList = Utils.isBroadcastListJid(message.key.remoteJid) && !"status@broadcast".equals(message.key.remoteJid);
		if (isGroup != 0 && message.remoteResource == null && !message.key.fromMe) {
			Log.e("msgstore/addmsg/error/group/remote_resource is null! " + FMessageUtils.describe(message));
		}
		// Groups and broadcast lists copy the participant hash; recipientCount is the participant
		// count minus 1 for groups and the full count for lists. Example: a group of 5 gives 4.
		if (isGroup != 0 || isBroadcastList) {
			final GroupInfo group = this.groupCache.getGroupInfo(message.key.remoteJid);
			message.participantHash = group.participantHash;
			message.recipientCount = group.getParticipantCount() - isGroup;
		}
		boolean chatUnarchived = false;
		boolean success = false;
		boolean duplicate = false;
		boolean retry = false;
		int recipients = 0;
		this.readLock.lock();
		try {
			Database db = null;
			try {
				db = this.database.getWritableDatabase();
				this.statements.prepare();
				// Waiting more than 60 s for beginTransaction is logged in whole seconds.
				final long start = System.currentTimeMillis();
				db.beginTransaction();
				final long delay = System.currentTimeMillis() - start;
				if (delay > 60000L) {
					Log.w("msgstore/addmsg/background/transaction-delayed " + delay / 1000L);
				}
				int broadcastRecipients = 0;
				// Own broadcast messages at status 0 or 2 are flagged broadcast; for lists other
				// than status, a copy per recipient is inserted first. Example: remoteResource
				// "a,b,c" adds three copies and later three extra media references.
				if (Utils.isBroadcastJid(message.key.remoteJid) && message.key.fromMe && (message.status == 0 || message.status == 2)) {
					message.broadcast = true;
					if (!"status@broadcast".equals(message.key.remoteJid)) {
						final String[] recipientJids = message.remoteResource.split(",");
						for (final String recipientJid : recipientJids) {
							final FMessage copy = MessageFactory.copyWithKey(new FMessage.Key(recipientJid, true, message.key.id), message);
							copy.participantHash = null;
							copy.remoteResource = message.key.remoteJid;
							this.insertMessageRow(copy);
							this.updateChatForMessage(db, copy);
						}
						broadcastRecipients = recipientJids.length;
					}
				}
				// ChatInfo.onOwnStatusAdded runs before the own status row itself is inserted.
				if ("status@broadcast".equals(message.key.remoteJid) && message.key.fromMe) {
					ChatInfo.onOwnStatusAdded(db, message);
				}
				this.insertMessageRow(message);
				// rowId -1 means the insert failed: nothing is committed and success stays false.
				if (message.rowId == -1L) {
					Log.e("msgstore/addmsg failed to insert!");
				}
				else {
					boolean added;
					boolean unarchived;
					if ("status@broadcast".equals(message.key.remoteJid)) {
						unarchived = false;
						// Type 11 status rows leave the status list alone. A sender's first post
						// creates an entry with both read pointers at rowId - 1; later posts go
						// through the entry's addMessage.
						if (message.mediaWaType != 11) {
							final StatusStore store = this.statusStore;
							final String remoteResource = message.remoteResource;
							final StatusInfo existing = store.get(remoteResource);
							final ContentValues values = new ContentValues(4);
							StatusInfo status;
							if (existing == null) {
								status = new StatusInfo(store.clock, message);
								values.put("last_read_message_table_id", message.rowId - 1L);
								values.put("last_read_receipt_sent_message_table_id", message.rowId - 1L);
								store.getStatuses().put(remoteResource, status);
								added = true;
							}
							else {
								status = existing.addMessage(message);
								added = false;
							}
							values.put("message_table_id", message.rowId);
							values.put("timestamp", status.timestamp);
							values.put("unseen_count", status.unseenCount);
							values.put("total_count", status.totalCount);
							values.put("first_unread_message_table_id", status.firstUnreadMessageTableId);
							values.put("autodownload_limit_message_table_id", status.autodownloadLimitMessageTableId);
							final Database statusDb = store.databaseHelper.getWritableDatabase();
							if (statusDb.update("status_list", values, "key_remote_jid=?", new String[] { remoteResource }) == 0) {
								values.put("key_remote_jid", remoteResource);
								final long insertedId = statusDb.insert("status_list", values);
								// earliest_status_time is stored when the map holds only this
								// sender after the put above.
								if (store.getStatuses().size() == 1) {
									store.preferences.putLong("earliest_status_time", message.timestamp);
								}
								if (insertedId == -1L) {
									Log.e("statusmsgstore/addmsg/statuslist/insert/failed gid=" + remoteResource);
								}
							}
						}
						else {
							added = false;
						}
					}
					else {
						final ChatInfo chat = this.chatCache.get(jid);
						// Unarchiving is judged before updateChatForMessage clears the archived
						// flag, and chatAdded is true when that call created the cached chat.
						if (chat != null && chat.archived) {
							unarchived = FMessageUtils.unarchivesChat(message);
						}
						else {
							unarchived = false;
						}
						this.updateChatForMessage(db, message);
						added = chat == null && this.chatCache.get(jid) != null;
						ChatInfo.onMessageAdded(db, message);
					}
					// The message is cached once the commit is marked, before endTransaction runs
					// in finally.
					db.setTransactionSuccessful();
					this.messageCache.put(message.key, message);
					success = true;
					chatAdded = added;
					chatUnarchived = unarchived;
					recipients = broadcastRecipients;
					Log.d("msgstore/addmsg/done " + jid + " " + message.key.id);
				}
			}
			catch (final IOException ioException) {
				Log.e(ioException);
			}
			catch (final SQLiteConstraintException constraintException) {
				// A constraint failure on insert marks the add as a duplicate, which
				// dispatchMessage then resolves.
				Log.i("msgstore/addmsg duplicate " + message.key.id + " ", constraintException);
				duplicate = true;
			}
			catch (final SQLiteDiskIOException diskException) {
				// Disk I/O errors rethrow once retries is 0; otherwise the add is tried again
				// after this block, with the database and statements closed and one retry fewer.
				if (retries == 0) {
					Log.e(diskException);
					this.diskErrorHandler.onDiskError(1);
					throw diskException;
				}
				Log.w("msgstore/addmsg/will retry ", diskException);
				retry = true;
			}
			catch (final SQLiteDatabaseCorruptException corruptException) {
				Log.e(corruptException);
				this.databaseRepair.onCorruption();
			}
			catch (final RuntimeException | Error error) {
				Log.e(error);
				throw error;
			}
			finally {
				if (db != null && db.inTransaction()) {
					try {
						db.endTransaction();
					}
					catch (final SQLiteDatabaseCorruptException corruptException) {
						Log.e(corruptException);
						this.databaseRepair.onCorruption();
					}
					catch (final SQLiteException endException) {
						// An endTransaction failure that is a constraint error or an SQLite logic
						// error is retried once with fts_ready 0 when retries remain and search
						// indexing is ready; success resets the index, failure restores fts_ready
						// 1 and rethrows. Other failures rethrow unless a disk retry is pending.
						Log.e("msgstore/end transaction " + retries, endException);
						if (endException instanceof SQLiteConstraintException || (endException.getMessage() != null && endException.getMessage().contains("SQL logic error or missing database"))) {
							if (retries == 0 || !this.ftsIndexer.isReady()) {
								throw endException;
							}
							// Retry once with the full-text index switched off.
							this.preferences.putInt("fts_ready", 0);
							try {
								final AddResult result = this.addMessageInternal(message, 0);
								this.ftsIndexer.resetIndex();
								return result;
							}
							catch (final Exception retryException) {
								this.preferences.putInt("fts_ready", 1);
								throw retryException;
							}
						}
						if (!retry) {
							throw endException;
						}
					}
				}
			}
			if (retry && retries > 0) {
				this.database.close();
				this.statements.close();
				return this.addMessageInternal(message, retries - 1);
			}
		}
		finally {
			this.readLock.unlock();
		}
		// Own media with a file gets one reference for the message, with isCopy passed, and one
		// more per broadcast copy.
		if (success && message instanceof MediaMessage) {
			final MediaData data = Checks.checkNotNull(((MediaMessage) message).mediaData);
			if (message.key.fromMe && data.file != null) {
				this.mediaFileManager.addReferences(data.file, 1, data.isCopy);
				if (recipients > 0) {
					this.mediaFileManager.addReferences(data.file, recipients, true);
				}
			}
		}
		// A pending payload queues the message whatever the add's outcome, under the queue's own
		// lock.
		if (message.pendingPayload != null) {
			synchronized (this.pendingPayloadQueue.messages) {
				this.pendingPayloadQueue.messages.add(message);
			}
		}
		return new AddResult(success, chatAdded, chatUnarchived, duplicate);
	}
	
	/**
	 * Returns send_count of the keyed row, or 0 when there is no row or the column is null.
	 */
	public final int getSendCount(final FMessage.Key key) {
		this.readLock.lock();
		Cursor cursor = null;
		try {
			cursor = this.database.getReadableDatabase().query("messages", new String[] { "send_count" }, "key_remote_jid=? AND key_from_me=? AND key_id=?", new String[] { key.remoteJid, key.fromMe ? "1" : "0", key.id }, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getInt(0);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			this.readLock.unlock();
		}
		return 0;
	}
	
	/**
	 * Rows come newest first in both branches; an empty result makes messageStore log the chat's
	 * last message info.
	 */
	private MessageCursor queryMessages(final String jid, long ref, final int count) {
		final boolean individualChat = !Utils.isBroadcastJid(jid) && !jid.contains("-");
		Cursor cursor;
		// A ref of 1 loads the newest count rows, newest first. ref then becomes the _id of the oldest
		// row in the page; column 33 is _id in the select list. Any other ref loads every row with
		// _id at or above ref, with no limit.
		if (ref == 1L) {
			final StringBuilder builder = new StringBuilder();
			builder.append("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)");
			MessageQueries.appendVisibleFilter(builder, individualChat);
			final String sql = builder.append(" ").append("ORDER BY _id DESC").append(" LIMIT ?").toString();
			final Stopwatch stopwatch = new Stopwatch("msgstore/messages/indexed " + jid);
			final String[] selectionArgs = { jid, jid, jid, jid, jid, String.valueOf(count) };
			this.readLock.lock();
			try {
				cursor = this.database.getReadableDatabase().rawQuery(sql, selectionArgs);
				if (cursor.moveToLast()) {
					ref = cursor.getLong(33);
				}
				cursor.moveToFirst();
			}
			finally {
				this.readLock.unlock();
			}
			stopwatch.stop();
		}
		else {
			final StringBuilder builder = new StringBuilder();
			builder.append("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)");
			MessageQueries.appendVisibleFilter(builder, individualChat);
			final String sql = builder.append(" ").append("AND _id>=? ").append("ORDER BY _id DESC").toString();
			final Stopwatch stopwatch = new Stopwatch("msgstore/messages " + jid);
			final String[] selectionArgs = { jid, jid, jid, jid, jid, String.valueOf(ref) };
			this.readLock.lock();
			try {
				cursor = this.database.getReadableDatabase().rawQuery(sql, selectionArgs);
			}
			finally {
				this.readLock.unlock();
			}
			stopwatch.stop();
		}
		if (cursor.getCount() == 0) {
			this.messageStore.logLastMessageInfo(jid);
		}
		return new MessageCursor(ref, cursor);
	}
	
	/**
	 * Removes the media directory from disk, then its MediaStore entries whose _data path begins
	 * with the directory path; a null resolver or a provider error is only logged. Nothing happens
	 * when there is no media directory.
	 */
	public final void deleteAllMedia() {
		final File directory = this.mediaManager.getMediaDirectory();
		if (directory != null) {
			Utils.deleteDirectory(directory);
			final Uri content = MediaStore.Files.getContentUri("external");
			final ContentResolver resolver = this.systemServices.getContentResolver();
			if (resolver == null) {
				Log.w("msgstore/delete-all-media cr=null");
				return;
			}
			try {
				resolver.delete(content, "_data LIKE ?||'%'", new String[] { directory.getAbsolutePath() });
			}
			catch (final UnsupportedOperationException | IllegalArgumentException | SecurityException ex) {
				Log.e("msgstore/delete-all-media", ex);
			}
		}
	}
	
	/**
	 * Only request payments with a request message id are handled. When the payment is fulfilled
	 * the request gets status 17; updateStatus is then called with the request's previous status,
	 * and on success a follow-up task and change notice 16 go out.
	 */
	final synchronized void markRequestPaymentMessageFulfilled(final FMessage message) {
		// message.paymentTransaction must be non-null here.
		if (!TextUtils.isEmpty(message.paymentTransaction.requestMessageId) && message.paymentTransaction.isRequestPayment()) {
			final PaymentTransaction request = this.paymentRequestStore.getTransaction(message.paymentTransaction.requestMessageId, null);
			if (request != null) {
				final StringBuilder sb = new StringBuilder();
				sb.append("msgStore/markRequestPaymentMessageFulfilled request message id: ").append(request.id);
				Log.i(sb.toString());
				final FMessage requestMessage = this.getMessageByKey(new FMessage.Key(request.messageRemoteJid, request.messageFromMe, request.messageId));
				final int previousStatus = request.status;
				if (requestMessage != null) {
					if (message.paymentTransaction.isFulfilled()) {
						request.status = 17;
						requestMessage.paymentTransaction = request;
					}
					if (this.paymentRequestStore.updateStatus(requestMessage.key, requestMessage.paymentTransaction, previousStatus, 0L, 0)) {
						this.executor.post(new PaymentRequestFulfilledTask(this, requestMessage));
						this.messageNotifier.notifyChanged(requestMessage, 16);
					}
				}
			}
		}
	}
	
	/**
	 * Adds a message with an origin and returns true when a chat was created. Status posts go
	 * straight to dispatchMessage. Other non-system messages from unblocked jids other than the
	 * reserved one get marker handling as in storeMessage, using PlaintextStatusCallback, before
	 * logAndDispatch; the rest skip the marker step.
	 */
	public final boolean addMessage(final FMessage message, final int origin) {
		boolean chatAdded;
		if ("status@broadcast".equals(message.key.remoteJid)) {
			chatAdded = this.dispatchMessage(message, origin);
		}
		else if (!FMessageUtils.isSystemMessage(message) && !this.blockList.contains(message.key.remoteJid) && !"0@s.whatsapp.net".equals(message.key.remoteJid)) {
			boolean markerChatAdded;
			if (!this.chatCache.contains(message.key.remoteJid)) {
				if (!message.key.remoteJid.contains("-") || this.groupCache.isMember(message.key.remoteJid)) {
					markerChatAdded = this.insertPlaintextDisabledMessage(message.key.remoteJid, message.plaintextType, message.plaintextTime);
				}
				else {
					markerChatAdded = false;
				}
			}
			else {
				if (this.jidStore.getLastMessageRowId(message.key.remoteJid) == 1L) {
					this.messagePlaintextStore.checkPlaintext(message.key.remoteJid, new PlaintextStatusCallback(this, message));
				}
				markerChatAdded = false;
			}
			this.logAndDispatch(message, origin);
			chatAdded = this.dispatchMessage(message, origin) || markerChatAdded;
		}
		else {
			this.logAndDispatch(message, origin);
			chatAdded = this.dispatchMessage(message, origin);
		}
		return chatAdded;
	}
	
	/**
	 * Reverse of starMessages: clears the starred flag on the chat's own marker rows and returns
	 * true when any changed.
	 */
	final boolean unstarMessages(final String jid) {
		this.readLock.lock();
		try {
			final ContentValues contentValues = new ContentValues(1);
			contentValues.put("starred", 0);
			return this.database.getWritableDatabase().update("messages", contentValues, "key_remote_jid=? AND key_from_me=1 AND media_wa_type=0 AND status=6 AND media_size=19", new String[] { jid }) > 0;
		}
		finally {
			this.readLock.unlock();
		}
	}
	
	/**
	 * Outcome of addMessageInternal: wasSuccess is also true for dropped status posts, isDuplicate
	 * is set by a constraint failure on insert, and the chat flags are set only on a committed
	 * add.
	 */
	static final class AddResult
	{
		final boolean wasSuccess;
		final boolean chatAdded;
		final boolean chatUnarchived;
		final boolean isDuplicate;
		
		AddResult(final boolean wasSuccess, final boolean chatAdded, final boolean chatUnarchived, final boolean isDuplicate) {
			this.wasSuccess = wasSuccess;
			this.chatAdded = chatAdded;
			this.chatUnarchived = chatUnarchived;
			this.isDuplicate = isDuplicate;
		}
		
		@Override
		public final String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("AddResult{wasSuccess=").append(this.wasSuccess).append(", chatAdded=").append(this.chatAdded).append(", isDuplicate=").append(this.isDuplicate).append(", chatUnarchived=").append(this.chatUnarchived).append('}');
			return sb.toString();
		}
	}
	
	/**
	 * A cursor with the ref its producer computed: the highest _id loaded by getMessageCursor, the
	 * oldest _id of the page from queryMessages with ref 1, otherwise the ref passed in. The
	 * cursor is left open for the caller to close.
	 */
	public static final class MessageCursor
	{
		public long ref;
		public Cursor cursor;
		
		MessageCursor(final long ref, final Cursor cursor) {
			this.ref = ref;
			this.cursor = cursor;
		}
	}
}
