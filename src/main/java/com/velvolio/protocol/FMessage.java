/*
 * Holds one chat message as the messages table stores it: a fixed key and media_wa_type byte,
 * mutable row state such as rowId, status and starred, and content such as text, raw data, media
 * details and location. Key is the identity of a message, and its equals and hashCode use the same
 * three parts with null-safe comparison, so equal keys work as map keys. copyFrom takes over only
 * a stored row's id and row state, while copyAllFrom takes the content too;
 * MessageFactory.copyWithKey builds its copies on copyAllFrom. The text and the data are one
 * field, reached through getText/setText or getData/setData.
 */
package com.velvolio.protocol;

import com.velvolio.data.payments.PaymentTransaction;
import com.velvolio.jid.Jid;

import java.util.List;

/**
 * A message of a chat as the messages table holds it. Its kind (a subclass) follows media_wa_type;
 * see MessageFactory.
 */
public class FMessage {

    /**
     * Identifies a message: the chat jid, whether the user sent it, and its id.
     */
    public static final class Key {
        /**
         * The chat as a raw jid string; null is allowed, and it compares equal only to another
         * null.
         */
        public final String remoteJid;
        public final boolean fromMe;
        public final String id;

        public Key(String remoteJid, boolean fromMe, String id) {
            this.remoteJid = remoteJid;
            this.fromMe = fromMe;
            this.id = id;
        }

        /**
         * Takes the jid's raw string, or null for a null jid, so a key built from a Jid equals one
         * built from the same raw string.
         */
        public Key(Jid remoteJid, boolean fromMe, String id) {
            this(remoteJid == null ? null : remoteJid.getRawString(), fromMe, id);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Key other = (Key) o;
            // All three parts must match, so a key from the user and one from the chat with the
            // same jid and id are different messages.
            return fromMe == other.fromMe && equal(remoteJid, other.remoteJid) && equal(id, other.id);
        }

        private static boolean equal(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }

        @Override
        public int hashCode() {
            // Built from the same three fields that equals compares, so equal keys hash alike.
            // Example: a null jid, fromMe true and a null id give 0, then 31*0+1 = 1, then 31*1+0
            // = 31.
            int h = remoteJid == null ? 0 : remoteJid.hashCode();
            h = 31 * h + (fromMe ? 1 : 0);
            return 31 * h + (id == null ? 0 : id.hashCode());
        }

        @Override
        public String toString() {
            return "Key[id=" + id + ", from_me=" + fromMe + ", remote_jid=" + remoteJid + "]";
        }
    }

    public final Key key;
    /**
     * Fixed at construction; MessageFactory.create picks the subclass from it, so the kind can't
     * change after the message is built.
     */
    public final byte mediaWaType;
    public long timestamp;
    /**
     * Stays -1 until a row id is set or copied in with copyFrom; copyWithKey puts it back to -1
     * for a copy under another key.
     */
    public long rowId = -1L;
    public int status;
    public boolean needsPush;
    /** 0: the text is in data; 1: the content is in raw data. */
    public int dataType;
    public int origin;
    public String remoteResource;
    public int recipientCount;
    public String participantHash;
    public boolean starred;
    public long quotedRowId;
    /**
     * The quoted message itself, which MessageFactory.linkQuotedMessage fills with a copy of the
     * stored original under the original's key.
     */
    public FMessage quotedMessage;
    public int editVersion;
    public long receiptServerTimestamp;
    public long receivedTimestamp;
    public String paymentTransactionId;
    public PaymentTransaction paymentTransaction;
    public int previewType;
    public List<String> mentionedJids;
    public boolean isDeleted;
    public boolean seen;
    public boolean broadcast;
    public Long plaintextTime;
    /** Formatting flags of the text; 0 for plain text. */
    public int textFlags;
    /**
     * A bit set; FLAG_REPLACED (64) is one of its bits, set by FMessageUtils.markReplaced.
     */
    public int flags;
    /** What must still be sent for this message once it is stored, or null. */
    public Object pendingPayload;

    private String data;
    private byte[] rawData;
    private Object thumbImage;
    private String mediaUrl;
    private String mediaMimeType;
    private long mediaSize;
    private String mediaName;
    private String mediaCaption;
    private String mediaHash;
    private String mediaEncHash;
    private int mediaDuration;
    private double latitude;
    private double longitude;
    private String multicastId;
    private int forwarded;
    public int plaintextType;
    /** The thumbnail to store for this message, or null. */
    public MessageAttachment attachment;
    /** The media streaming data to store for this message, or null. */
    public MessageKeyData keyData;

    /**
     * Every other field starts at its default: rowId at -1, the rest at zero, false or null.
     */
    public FMessage(Key key, long timestamp, byte mediaWaType) {
        this.key = key;
        this.timestamp = timestamp;
        this.mediaWaType = mediaWaType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** The message's text: its data. */
    public String getText() {
        // Reads through getData, so the text and the data are always the same value.
        return getData();
    }

    public boolean hasText() {
        // Only null counts as no text; the empty string that FMessageUtils.normalize sets on a
        // text message counts as text.
        return getText() != null;
    }

    public void setText(String text) {
        setData(text);
    }

    /**
     * True only when every bit of flag is set. With flags 64, flag 64 gives true but flag 65 gives
     * false, since 64 & 65 = 64; flag 0 always gives true.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public Object getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(Object thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaMimeType() {
        return mediaMimeType;
    }

    public void setMediaMimeType(String mediaMimeType) {
        this.mediaMimeType = mediaMimeType;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getMediaCaption() {
        return mediaCaption;
    }

    public void setMediaCaption(String mediaCaption) {
        this.mediaCaption = mediaCaption;
    }

    public String getMediaHash() {
        return mediaHash;
    }

    public void setMediaHash(String mediaHash) {
        this.mediaHash = mediaHash;
    }

    public String getMediaEncHash() {
        return mediaEncHash;
    }

    public void setMediaEncHash(String mediaEncHash) {
        this.mediaEncHash = mediaEncHash;
    }

    public int getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(int mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getMulticastId() {
        return multicastId;
    }

    public void setMulticastId(String multicastId) {
        this.multicastId = multicastId;
    }

    public int getForwarded() {
        return forwarded;
    }

    public void setForwarded(int forwarded) {
        this.forwarded = forwarded;
    }

    public void setMentionedJids(List<String> mentionedJids) {
        this.mentionedJids = mentionedJids;
    }

    public void setPlaintextType(int plaintextType) {
        this.plaintextType = plaintextType;
    }

    public MessageAttachment getAttachment() {
        return attachment;
    }

    public MessageKeyData getKeyData() {
        return keyData;
    }

    /** Takes over the stored row of the same message: its row id and the row's own state. */
    public void copyFrom(FMessage stored) {
        // The key, timestamp and content stay this message's own; only the row id and the row's
        // status, needsPush and starred come over.
        rowId = stored.rowId;
        status = stored.status;
        needsPush = stored.needsPush;
        starred = stored.starred;
    }

    /** Takes over all of another message's fields, its content as well as its row. */
    public void copyAllFrom(FMessage stored) {
        // Runs copyFrom first, so the row id comes along too. It doesn't take timestamp, flags,
        // textFlags, seen, isDeleted, broadcast, plaintextTime, plaintextType, pendingPayload,
        // attachment or keyData; copyWithKey sets broadcast itself.
        copyFrom(stored);
        dataType = stored.dataType;
        setData(stored.getData());
        // Arrays, lists and message objects are shared, not copied: rawData, mentionedJids,
        // quotedMessage and paymentTransaction point at the source's objects afterwards.
        rawData = stored.rawData;
        setThumbImage(stored.getThumbImage());
        mediaUrl = stored.mediaUrl;
        mediaMimeType = stored.mediaMimeType;
        mediaSize = stored.mediaSize;
        mediaName = stored.mediaName;
        setMediaCaption(stored.getMediaCaption());
        mediaHash = stored.mediaHash;
        mediaEncHash = stored.mediaEncHash;
        mediaDuration = stored.mediaDuration;
        origin = stored.origin;
        latitude = stored.latitude;
        longitude = stored.longitude;
        remoteResource = stored.remoteResource;
        recipientCount = stored.recipientCount;
        participantHash = stored.participantHash;
        quotedRowId = stored.quotedRowId;
        quotedMessage = stored.quotedMessage;
        mentionedJids = stored.mentionedJids;
        multicastId = stored.multicastId;
        editVersion = stored.editVersion;
        receiptServerTimestamp = stored.receiptServerTimestamp;
        receivedTimestamp = stored.receivedTimestamp;
        paymentTransactionId = stored.paymentTransactionId;
        paymentTransaction = stored.paymentTransaction;
        forwarded = stored.forwarded;
        previewType = stored.previewType;
    }

    @Override
    public String toString() {
        // Shows the subclass name, so a log line tells the kind of message as well as its key and
        // row.
        return getClass().getSimpleName() + "[" + key + ", rowId=" + rowId + ", type=" + mediaWaType + "]";
    }
}
