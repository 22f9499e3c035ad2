package com.velvolio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvolio.data.money.Amount;
import com.velvolio.data.payments.PaymentTransaction;
import com.velvolio.data.payments.PendingTransaction;
import com.velvolio.payments.Currency;
import com.velvolio.protocol.FMessage;
import com.velvolio.system.Clock;
import com.velvolio.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The payments of messages in pay_transactions, with the temporary ids of payments the service has
 * not confirmed in tmp_transactions.
 */
public final class PaymentTransactionStore {

    private static volatile PaymentTransactionStore instance;

    private final MessagesDatabase db;
    public final DatabaseHelper databaseHelper;
    public final Clock clock;

    private PaymentTransactionStore(MessagesDatabase db, Clock clock) {
        this.db = db;
        this.databaseHelper = db.helper;
        this.clock = clock;
    }

    public static PaymentTransactionStore getInstance() {
        if (instance == null) {
            synchronized (PaymentTransactionStore.class) {
                if (instance == null) {
                    instance = new PaymentTransactionStore(MessagesDatabase.getInstance(), Clock.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The payment with this id that belongs to the message with this key id, or null. A null id
     * takes the message's newest payment.
     */
    public PaymentTransaction getTransaction(String keyId, String transactionId) {
        return query("p.key_id=?" + (transactionId == null ? "" : " AND p.id=?"), transactionId == null ? new String[]{keyId} : new String[]{keyId, transactionId});
    }

    /** The newest payment of the message with this key id, or null. */
    public PaymentTransaction getByMessageId(String keyId) {
        return getTransaction(keyId, null);
    }

    /** The payment with this id (of the message with this key id when one is given), or null. */
    public PaymentTransaction getById(String id, String keyId) {
        return query("p.id=?" + (keyId == null ? "" : " AND p.key_id=?"), keyId == null ? new String[]{id} : new String[]{id, keyId});
    }

    private PaymentTransaction query(String where, String[] args) {
        db.lock.readLock().lock();
        try (Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT p.id, p.key_remote_jid, p.key_from_me, p.key_id, p.type, p.status, p.timestamp, p.sender_jid, p.request_key_id, t.tmp_id, p.payer_jid, p.receiver_jid, p.amount, p.currency, p.error_code, p.expiry, p.previous_status, p.linked_id FROM pay_transactions p LEFT JOIN tmp_transactions t ON t.key_remote_jid=p.key_remote_jid AND t.key_from_me=p.key_from_me AND t.key_id=p.key_id WHERE " + where + " ORDER BY p._id DESC LIMIT 1", args)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PaymentTransaction transaction = new PaymentTransaction();
            transaction.id = cursor.getString(0);
            transaction.messageRemoteJid = cursor.getString(1);
            transaction.messageFromMe = cursor.getInt(2) == 1;
            transaction.messageId = cursor.getString(3);
            transaction.type = cursor.getInt(4);
            transaction.status = cursor.getInt(5);
            transaction.timestamp = cursor.getLong(6);
            transaction.senderJid = cursor.getString(7);
            transaction.requestMessageId = cursor.getString(8);
            transaction.pendingTransaction = cursor.isNull(9) ? null : new PendingTransaction(cursor.getString(9));
            transaction.payerJid = cursor.getString(10);
            transaction.receiverJid = cursor.getString(11);
            transaction.amount = cursor.isNull(12) ? null : new Amount(new BigDecimal(cursor.getString(12)));
            transaction.currency = cursor.isNull(13) ? null : Currency.forCode(cursor.getString(13));
            transaction.errorCode = cursor.getString(14);
            transaction.extraData = cursor.isNull(15) && cursor.isNull(16) ? null : new PaymentTransaction.ExtraData(cursor.getLong(15), cursor.getInt(16));
            transaction.linkedTransactionId = cursor.getString(17);
            return transaction;
        } finally {
            db.lock.readLock().unlock();
        }
    }

    /** Stores a payment that arrived with its message, before the message is stored. */
    public void storeTransaction(PaymentTransaction transaction) {
        ContentValues values = new ContentValues();
        values.put("id", transaction.id);
        values.put("key_remote_jid", transaction.messageRemoteJid);
        values.put("key_from_me", transaction.messageFromMe ? 1 : 0);
        values.put("key_id", transaction.messageId);
        values.put("type", transaction.type);
        values.put("status", transaction.status);
        values.put("timestamp", transaction.timestamp);
        values.put("sender_jid", transaction.senderJid);
        values.put("request_key_id", transaction.requestMessageId);
        values.put("payer_jid", transaction.payerJid);
        values.put("receiver_jid", transaction.receiverJid);
        values.put("amount", transaction.amount == null ? null : transaction.amount.value.toPlainString());
        values.put("currency", transaction.currency == null ? null : transaction.currency.code);
        values.put("error_code", transaction.errorCode);
        values.put("expiry", transaction.extraData == null ? null : transaction.extraData.getExpiry());
        values.put("previous_status", transaction.extraData == null ? null : transaction.extraData.getPreviousStatus());
        values.put("linked_id", transaction.linkedTransactionId);
        databaseHelper.getWritableDatabase().insert("pay_transactions", values);
    }

    /** The keys of the unanswered requests (status 12) that senderJid made in the group. */
    public List<FMessage.Key> getRequestKeys(String groupJid, String senderJid) {
        List<FMessage.Key> keys = new ArrayList<>();
        try (Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT key_remote_jid, key_from_me, key_id FROM pay_transactions WHERE key_remote_jid=? AND sender_jid=? AND status=12", new String[]{groupJid, senderJid})) {
            while (cursor.moveToNext()) {
                keys.add(new FMessage.Key(cursor.getString(0), cursor.getInt(1) == 1, cursor.getString(2)));
            }
        }
        return keys;
    }

    /** The id of the message's payment; while unconfirmed and includeTmp is set, its temporary id; else null. */
    public String getTransactionId(FMessage message, boolean includeTmp) {
        String[] keyArgs = {message.key.remoteJid, message.key.fromMe ? "1" : "0", message.key.id};
        String sql = "SELECT id FROM pay_transactions WHERE key_remote_jid=? AND key_from_me=? AND key_id=? AND id IS NOT NULL ORDER BY _id DESC LIMIT 1";
        for (int i = 0; i < (includeTmp ? 2 : 1); i++) {
            try (Cursor cursor = db.helper.getReadableDatabase().rawQuery(sql, keyArgs)) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            sql = "SELECT tmp_id FROM tmp_transactions WHERE key_remote_jid=? AND key_from_me=? AND key_id=?";
        }
        return null;
    }

    /**
     * Writes the payment's status and time to the message's row that still holds previousStatus;
     * false when there is none. The expiry and error code are logged only.
     */
    public boolean updateStatus(FMessage.Key key, PaymentTransaction transaction, int previousStatus, long expiry, int errorCode) {
        ContentValues values = new ContentValues(2);
        values.put("status", transaction.status);
        values.put("timestamp", transaction.timestamp);
        int updated = databaseHelper.getWritableDatabase().update("pay_transactions", values, "key_remote_jid=? AND key_from_me=? AND key_id=? AND status=?", new String[]{key.remoteJid, key.fromMe ? "1" : "0", key.id, String.valueOf(previousStatus)});
        Log.i("paymenttransactionstore/update " + key + " " + previousStatus + "->" + transaction.status + " expiry:" + expiry + " error:" + errorCode);
        return updated > 0;
    }

    /** Puts the payment in place of the stored one of the same message; false when that is gone. */
    public boolean replacePaymentInfo(String keyId, PaymentTransaction transaction, PaymentTransaction stored) {
        ContentValues values = new ContentValues(2);
        values.put("status", transaction.status);
        values.put("timestamp", transaction.timestamp);
        return databaseHelper.getWritableDatabase().update("pay_transactions", values, "key_id=? AND id=? AND status=?", new String[]{keyId, stored.id, String.valueOf(stored.status)}) > 0;
    }
}
