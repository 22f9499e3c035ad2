package com.velvolio.data;

/**
 * Follows a conversation's batch deletion, and can stop it between batches.
 */
public interface DeleteProgressListener {

    void onStart();

    boolean isCancelled();

    /** deleted: the rows deleted so far. */
    void onProgress(int deleted);

    void onFinish();
}
