package com.velvolio;

import java.io.File;
import java.io.Serializable;

/**
 * The state of a message's media file. Stored serialized in the message row's thumb_image column.
 */
public final class MediaData implements Serializable {

    private static final long serialVersionUID = 1L;

    public File file;
    public boolean transferred;
    public boolean failed;
    /** The file is the app's own copy, not the one the user picked. */
    public boolean isCopy;
}
