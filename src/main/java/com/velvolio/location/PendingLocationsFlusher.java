package com.velvolio.location;

import com.velvolio.util.Log;

/**
 * Shows the batched location updates of a map: the users' entries already hold the new places,
 * so the list is redrawn and the map framed and its markers drawn again, once per batch.
 */
final class PendingLocationsFlusher implements Runnable {

    final LiveLocationMapBase map;

    PendingLocationsFlusher(LiveLocationMapBase map) {
        this.map = map;
    }

    @Override
    public void run() {
        int count;
        synchronized (map.pendingUpdates) {
            count = map.pendingUpdates.size();
            map.pendingUpdates.clear();
        }
        if (count == 0) {
            return;
        }
        Log.i("PendingLocationsFlusher/run/" + count + " updates");
        map.userAdapter.notifyDataSetChanged();
        map.updateOverlay();
    }
}
