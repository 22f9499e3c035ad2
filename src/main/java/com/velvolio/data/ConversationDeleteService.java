/*
 * Runs one conversation deletion for each start command, off the main thread. start packs a
 * DeleteJob into intent extras, and onStartCommand rebuilds it. The work is posted to the
 * HandlerProvider handler, where MessageStore2 deletes the rows in batches with this service as
 * the progress listener. The cancelled flag is set in onDestroy; isCancelled reports it between
 * batches, and it also stops the fallback from running. stopSelf is posted back to the main thread
 * once the work ends.
 */
package com.velvolio.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.velvolio.util.Log;

/**
 * Deletes a conversation's hidden rows in the background: action_delete for a deleted chat,
 * action_clear for a cleared one. The rows go in batches on the message store's thread; when the
 * batches stop short, the rest goes at once (deleteMessagesFallback).
 */
public final class ConversationDeleteService extends Service implements DeleteProgressListener {

    /**
     * It is written on the main thread in onDestroy and read on the handler thread, so it is
     * volatile.
     */
    private volatile boolean cancelled;

    public static void start(Context context, String action, ConversationDeleter.DeleteJob job) {
        context.startService(new Intent(context, ConversationDeleteService.class).setAction(action)
                .putExtra("id", job.id).putExtra("jid", job.jid).putExtra("batch_size", job.batchSize)
                .putExtra("deleted_message_id", job.deletedMessageId).putExtra("deleted_starred_message_id", job.deletedStarredMessageId)
                .putExtra("deleted_message_categories", job.deletedMessageCategories).putExtra("delete_files", job.deleteFiles));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // keepPlaintextMarker does not travel as an extra, because the DeleteJob constructor
        // derives it again from deleted_starred_message_id. Missing ids default to 1, the row that
        // stands for no message.
        ConversationDeleter.DeleteJob job = new ConversationDeleter.DeleteJob(intent.getLongExtra("id", 0L), intent.getStringExtra("jid"),
                intent.getIntExtra("batch_size", 0), intent.getLongExtra("deleted_message_id", 1L), intent.getLongExtra("deleted_starred_message_id", 1L),
                intent.getStringExtra("deleted_message_categories"), intent.getBooleanExtra("delete_files", false));
        Handler main = new Handler(Looper.getMainLooper());
        HandlerProvider.INSTANCE.getHandler().post(() -> {
            MessageStore2 store = MessageStore2.getInstance();
            boolean done = store.deleteMessageBatches(job, this);
            // A cancelled job gets no fallback, so a destroyed service does not go on to delete
            // the rest at once.
            if (!done && !cancelled) {
                done = store.deleteMessagesFallback(job);
            }
            Log.i("conversationdeleteservice/" + intent.getAction() + " " + job.jid + " done:" + done);
            // With startId, stopSelf stops the service only when no later start command has come
            // in, so a newer job queued behind this one is not cut short.
            main.post(() -> stopSelf(startId));
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart() {
        Log.i("conversationdeleteservice/start");
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onProgress(int deleted) {
        Log.d("conversationdeleteservice/progress " + deleted);
    }

    @Override
    public void onFinish() {
        Log.i("conversationdeleteservice/finish");
    }
}
