/*
 * Writes one message into a prepared insert or update statement using 1-based parameter positions:
 * the three key columns plus the 31 columns of MessageStatements.FIELDS, 34 in all. bindInsert
 * puts the key first at 1 to 3 and the fields at 4 to 34. bindUpdate puts the fields at 1 to 31
 * and the key at 32 to 34, to match the WHERE clause. The static helpers bind a null string or
 * byte array as SQL NULL.
 */
package com.velvolio.data;

import android.database.sqlite.SQLiteStatement;

import com.velvolio.protocol.FMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import common.shared.util.misc.Utils;

/**
 * Binds a message's fields to the statements of MessageStatements, in the column order of
 * MessageStatements.FIELDS.
 */
public final class MessageBinder {

    /** Turns an object into the bytes a BLOB column keeps (Java serialization); null stays null. */
    public static final class Serializer {
        public byte[] serialize(Object value) throws IOException {
            if (value == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the object stream before reading the bytes flushes its buffered output into
            // the byte array.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            return bytes.toByteArray();
        }
    }

    private static volatile MessageBinder instance;

    public final Serializer rawSerializer = new Serializer();

    public static MessageBinder getInstance() {
        if (instance == null) {
            synchronized (MessageBinder.class) {
                if (instance == null) {
                    instance = new MessageBinder();
                }
            }
        }
        return instance;
    }

    public static void bindValue(int index, String value, SQLiteStatement statement) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public static void bindValue(int index, byte[] value, SQLiteStatement statement) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindBlob(index, value);
        }
    }

    /** The text (none when the content is in raw data) at dataIndex, its edit version at editVersionIndex. */
    public static void bindData(FMessage message, SQLiteStatement statement, int editVersionIndex, int dataIndex) {
        // The two positions are passed separately because they are not adjacent: bindFields gives
        // start+2 for data and start+25 for edit_version.
        bindValue(dataIndex, message.dataType == 0 ? message.getData() : null, statement);
        statement.bindLong(editVersionIndex, message.editVersion);
    }

    /** The FIELDS columns from index start on. */
    private void bindFields(FMessage message, SQLiteStatement statement, int start) throws IOException {
        statement.bindLong(start, message.status);
        // needs_push is stored as 2 when set and 0 otherwise, not as 1.
        statement.bindLong(start + 1, message.needsPush ? 2 : 0);
        // Offsets follow FIELDS. data is the third column and edit_version the twenty-sixth, so
        // offset 25 is bound here and skipped further down.
        bindData(message, statement, start + 25, start + 2);
        statement.bindLong(start + 3, message.timestamp);
        bindValue(start + 4, message.getMediaUrl(), statement);
        bindValue(start + 5, message.getMediaMimeType(), statement);
        statement.bindLong(start + 6, message.mediaWaType);
        statement.bindLong(start + 7, message.getMediaSize());
        bindValue(start + 8, message.getMediaName(), statement);
        bindValue(start + 9, message.getMediaCaption(), statement);
        bindValue(start + 10, message.getMediaHash(), statement);
        statement.bindLong(start + 11, message.getMediaDuration());
        statement.bindLong(start + 12, message.origin);
        statement.bindDouble(start + 13, message.getLatitude());
        statement.bindDouble(start + 14, message.getLongitude());
        // The thumbnail is kept as Java-serialized bytes. A null thumbnail binds NULL, and a
        // serialization failure surfaces as this method's IOException.
        bindValue(start + 15, rawSerializer.serialize(message.getThumbImage()), statement);
        bindValue(start + 16, message.remoteResource, statement);
        statement.bindLong(start + 17, message.receivedTimestamp);
        bindValue(start + 18, message.getRawData(), statement);
        statement.bindLong(start + 19, message.recipientCount);
        bindValue(start + 20, message.participantHash, statement);
        statement.bindLong(start + 21, message.starred ? 1 : 0);
        statement.bindLong(start + 22, message.quotedRowId);
        // Mentioned jids go into one text column, joined by Utils.joinJids.
        bindValue(start + 23, Utils.joinJids(message.mentionedJids), statement);
        bindValue(start + 24, message.getMulticastId(), statement);
        bindValue(start + 26, message.getMediaEncHash(), statement);
        bindValue(start + 27, message.paymentTransactionId, statement);
        statement.bindLong(start + 28, message.getForwarded());
        statement.bindLong(start + 29, message.previewType);
        statement.bindLong(start + 30, message.receiptServerTimestamp);
    }

    /** The key, then the fields: for the insert statements. */
    public void bindInsert(FMessage message, SQLiteStatement statement) throws IOException {
        // The statements are shared and reused, so clearing first drops the previous message's
        // values.
        statement.clearBindings();
        bindValue(1, message.key.remoteJid, statement);
        // key_from_me is stored as 1 or 0, since SQLite binds no boolean.
        statement.bindLong(2, message.key.fromMe ? 1 : 0);
        bindValue(3, message.key.id, statement);
        bindFields(message, statement, 4);
    }

    /** The fields, then the key: for the update by key. */
    public void bindUpdate(FMessage message, SQLiteStatement statement) throws IOException {
        statement.clearBindings();
        bindFields(message, statement, 1);
        // With 31 fields at 1 to 31, the key lands on the WHERE parameters key_remote_jid,
        // key_from_me and key_id.
        bindValue(32, message.key.remoteJid, statement);
        statement.bindLong(33, message.key.fromMe ? 1 : 0);
        bindValue(34, message.key.id, statement);
    }
}
