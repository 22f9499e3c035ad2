package com.velvolio.protocol.messages;

import com.velvolio.MediaData;
import com.velvolio.protocol.FMessage;

/**
 * A message that carries a media file: its MediaData comes from the stored thumb_image object, its
 * caption from media_caption.
 */
public class MediaMessage extends FMessage {

    public MediaData mediaData;
    public String caption;

    public MediaMessage(Key key, long timestamp, byte mediaWaType) {
        super(key, timestamp, mediaWaType);
    }

    @Override
    public void setThumbImage(Object thumbImage) {
        super.setThumbImage(thumbImage);
        mediaData = thumbImage instanceof MediaData ? (MediaData) thumbImage : null;
    }

    /** The media data is what the row's thumb_image holds. */
    @Override
    public Object getThumbImage() {
        return mediaData != null ? mediaData : super.getThumbImage();
    }

    @Override
    public String getMediaCaption() {
        return caption;
    }

    @Override
    public void setMediaCaption(String caption) {
        this.caption = caption;
    }
}
