package com.velvolio.data;

import android.database.Cursor;

import com.velvolio.data.payments.PaymentTransaction;

/**
 * Reads payments from pay_transactions.
 */
public final class PaymentTransactionStore {

    private static volatile PaymentTransactionStore instance;

    private final MessagesDatabase db;

    private PaymentTransactionStore(MessagesDatabase db) {
        this.db = db;
    }

    public static PaymentTransactionStore getInstance() {
        if (instance == null) {
            synchronized (PaymentTransactionStore.class) {
                if (instance == null) {
                    instance = new PaymentTransactionStore(MessagesDatabase.getInstance());
                }
            }
        }
        return instance;
    }

    /** The payment with this id that belongs to the message with this key id, or null. */
    public PaymentTransaction getTransaction(String keyId, String transactionId) {
        db.lock.readLock().lock();
        try (Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT id, key_remote_jid, key_from_me, key_id, type, status, timestamp FROM pay_transactions WHERE key_id=? AND id=? ORDER BY _id DESC LIMIT 1", new String[]{keyId, transactionId})) {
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
            return transaction;
        } finally {
            db.lock.readLock().unlock();
        }
    }
}
