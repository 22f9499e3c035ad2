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
        bindValue(dataIndex, message.dataType == 0 ? message.getData() : null, statement);
        statement.bindLong(editVersionIndex, message.editVersion);
    }

    /** The FIELDS columns from index i on. */
    private void bindFields(FMessage m, SQLiteStatement s, int i) throws IOException {
        s.bindLong(i, m.status);
        s.bindLong(i + 1, m.needsPush ? 2 : 0);
        bindData(m, s, i + 25, i + 2);
        s.bindLong(i + 3, m.timestamp);
        bindValue(i + 4, m.getMediaUrl(), s);
        bindValue(i + 5, m.getMediaMimeType(), s);
        s.bindLong(i + 6, m.mediaWaType);
        s.bindLong(i + 7, m.getMediaSize());
        bindValue(i + 8, m.getMediaName(), s);
        bindValue(i + 9, m.getMediaCaption(), s);
        bindValue(i + 10, m.getMediaHash(), s);
        s.bindLong(i + 11, m.getMediaDuration());
        s.bindLong(i + 12, m.origin);
        s.bindDouble(i + 13, m.getLatitude());
        s.bindDouble(i + 14, m.getLongitude());
        bindValue(i + 15, rawSerializer.serialize(m.getThumbImage()), s);
        bindValue(i + 16, m.remoteResource, s);
        s.bindLong(i + 17, m.receivedTimestamp);
        bindValue(i + 18, m.getRawData(), s);
        s.bindLong(i + 19, m.recipientCount);
        bindValue(i + 20, m.participantHash, s);
        s.bindLong(i + 21, m.starred ? 1 : 0);
        s.bindLong(i + 22, m.quotedRowId);
        bindValue(i + 23, Utils.joinJids(m.mentionedJids), s);
        bindValue(i + 24, m.getMulticastId(), s);
        bindValue(i + 26, m.getMediaEncHash(), s);
        bindValue(i + 27, m.paymentTransactionId, s);
        s.bindLong(i + 28, m.getForwarded());
        s.bindLong(i + 29, m.previewType);
        s.bindLong(i + 30, m.receiptServerTimestamp);
    }

    /** The key, then the fields: for the insert statements. */
    public void bindInsert(FMessage message, SQLiteStatement statement) throws IOException {
        statement.clearBindings();
        bindValue(1, message.key.remoteJid, statement);
        statement.bindLong(2, message.key.fromMe ? 1 : 0);
        bindValue(3, message.key.id, statement);
        bindFields(message, statement, 4);
    }

    /** The fields, then the key: for the update by key. */
    public void bindUpdate(FMessage message, SQLiteStatement statement) throws IOException {
        statement.clearBindings();
        bindFields(message, statement, 1);
        bindValue(32, message.key.remoteJid, statement);
        statement.bindLong(33, message.key.fromMe ? 1 : 0);
        bindValue(34, message.key.id, statement);
    }
}
