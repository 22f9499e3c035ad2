package com.velvolio.protocol;

import com.velvolio.protocol.message.LiveLocationMessage;
import com.velvolio.protocol.messages.CallLogMessage;
import com.velvolio.protocol.messages.ImageMessage;
import com.velvolio.protocol.messages.MediaMessage;
import com.velvolio.protocol.messages.MissedCallMessage;
import com.velvolio.protocol.messages.TextMessage;
import com.velvolio.protocol.messages.VideoMessage;

/**
 * Builds the message kind that a media_wa_type stands for, so a stored row reads back as the kind
 * it was written as.
 */
public final class MessageFactory {

    private MessageFactory() {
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
