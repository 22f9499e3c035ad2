package com.velvolio.location;

/**
 * Rebuilds a map screen from the live locations: its users, the list, the status bar, the
 * sheet's size, the camera and the markers.
 */
final class RefreshTask implements Runnable {

    final LiveLocationMapBase map;

    RefreshTask(LiveLocationMapBase map) {
        this.map = map;
    }

    @Override
    public void run() {
        map.loadUsers();
        map.userAdapter.notifyDataSetChanged();
        map.updateStatusText();
        map.updateBottomSheet(false);
        map.updateOverlay();
    }
}
