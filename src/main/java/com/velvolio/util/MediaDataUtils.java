package com.velvolio.util;

import com.velvolio.MediaData;

public final class MediaDataUtils {

    private MediaDataUtils() {
    }

    /**
     * Readies a MediaData read back from storage for use and returns the object to use. A stored
     * object needs nothing more, so it is returned as it is.
     */
    public static MediaData prepare(MediaData mediaData) {
        return mediaData;
    }
}
