/*
 * Hosts a LiveLocationMap and forwards the activity's lifecycle, saved state, dialogs, context
 * menu and activity results to it. The map is built in onCreate from the layout's MapView and then
 * set up with the saved state. It starts in onStart and releases in onStop. Its listeners are
 * unregistered only in onDestroy.
 */
package com.velvolio.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.maps.MapView;
import com.velvolio.LocaleStrings;
import com.velvolio.R;

/**
 * The live location screen of a chat (extra "jid"; "target" a user to centre on; or
 * "finalLocation" a fixed last location to show alone). It drives its LiveLocationMap through
 * the activity's life.
 */
public final class LiveLocationActivity extends Activity {

    LiveLocationMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_location);
        // The map needs the MapView from the inflated layout, so setContentView must run before
        // this line.
        map = new LiveLocationMap((MapView) findViewById(R.id.map), new LocaleStrings(this));
        map.setup(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        map.start();
    }

    @Override
    protected void onStop() {
        // Release runs before super.onStop, the reverse of onStart, where start runs after
        // super.onStart.
        map.release();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        map.unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.saveState(outState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = map.createDialog(id);
        // A null from createDialog means the map does not own this id, so the platform's default
        // handling takes it.
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return map.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A false result means the map did not handle this request code, so the default handling
        // gets it.
        if (!map.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
