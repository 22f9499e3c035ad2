package com.velvolio.media.upload;

import com.velvolio.protocol.FMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages whose media is being sent, by key, from the start of the upload until it ends.
 */
public final class MediaUploads {

    static final Map<FMessage.Key, FMessage> uploading = new ConcurrentHashMap<>();

    private MediaUploads() {
    }

    public static FMessage getMessage(FMessage.Key key) {
        return uploading.get(key);
    }
}
