package com.velvolio.protocol;

import com.velvolio.protocol.message.LiveLocationMessage;
import com.velvolio.protocol.message.SystemMessage;
import com.velvolio.protocol.messages.CallLogMessage;
import com.velvolio.protocol.messages.ImageMessage;
import com.velvolio.protocol.messages.MediaMessage;
import com.velvolio.protocol.messages.MissedCallMessage;
import com.velvolio.protocol.messages.TextMessage;
import com.velvolio.protocol.messages.VideoMessage;

import java.util.Locale;
import java.util.UUID;

/**
 * Builds the message kind that a media_wa_type stands for, so a stored row reads back as the kind
 * it was written as.
 */
public final class MessageFactory {

    private static volatile MessageFactory instance;

    private MessageFactory() {
    }

    public static MessageFactory getInstance() {
        if (instance == null) {
            synchronized (MessageFactory.class) {
                if (instance == null) {
                    instance = new MessageFactory();
                }
            }
        }
        return instance;
    }

    /** The same message under another key, e.g. a broadcast list message's copy in a recipient's chat. */
    public static FMessage copyWithKey(FMessage.Key key, FMessage message) {
        FMessage copy = create(key, message.timestamp, message.mediaWaType);
        copy.copyAllFrom(message);
        copy.rowId = -1L;
        copy.broadcast = message.broadcast;
        return copy;
    }

    /** The quote takes the stored original's content, under the original's key. */
    public void linkQuotedMessage(FMessage message, FMessage original) {
        message.quotedMessage = copyWithKey(original.key, original);
    }

    /** A system message of the user's own in the chat jid, with a new id; action says what it tells. */
    public FMessage createMessage(String jid, long timestamp, int action) {
        return new SystemMessage(new FMessage.Key(jid, true, newId()), timestamp, action);
    }

    /** A new id for a message of the user's own. */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase(Locale.ROOT);
    }

    public static FMessage create(FMessage.Key key, long timestamp, byte mediaWaType) {
        switch (mediaWaType) {
            case 0:
                return new TextMessage(key, timestamp);
            case 1:
                return new ImageMessage(key, timestamp);
            case 2:
            case 9:
            case 20:
                return new MediaMessage(key, timestamp, mediaWaType);
            case 3:
            case 13:
                return new VideoMessage(key, timestamp, mediaWaType);
            case 5:
                return new LiveLocationMessage(key, timestamp);
            case 8:
                return new CallLogMessage(key, timestamp);
            case 10:
                return new MissedCallMessage(key, timestamp);
            default:
                return new FMessage(key, timestamp, mediaWaType);
        }
    }
}
