package com.velvolio.data;

import com.velvolio.protocol.FMessage;
import com.velvolio.util.Log;

/**
 * On the main thread: a status took its placeholder's place, which the observers see as an added status (notice 5).
 */
final class StatusReplacedTask implements Runnable {

    private final MessageStore2 store;
    private final FMessage status;
    private final int origin;

    StatusReplacedTask(MessageStore2 store, FMessage status, int origin) {
        this.store = store;
        this.status = status;
        this.origin = origin;
    }

    @Override
    public void run() {
        Log.i("msgstore/status-replaced " + status.key + " origin:" + origin);
        MessageObservable.INSTANCE.notifyMessageChanged(status, 5);
    }
}
