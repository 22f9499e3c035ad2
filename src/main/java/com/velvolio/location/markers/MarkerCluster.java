package com.velvolio.location.markers;

import com.google.android.gms.maps.model.LatLng;
import com.velvolio.location.LocationSharingHelper;
import com.velvolio.protocol.UserLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Users drawn as one marker, at the place of the first of them (primary). state: 0 nothing is
 * selected, 1 selected, 2 another marker is. status: 0 ongoing, 1 restarting (the best among
 * the users), 2 a fixed location without a glow.
 */
public final class MarkerCluster {

    public final List<UserLocation> users;
    public final UserLocation primary;
    public final int state;
    public final int status;

    public MarkerCluster(List<UserLocation> users, int state, LocationSharingHelper helper) {
        this.users = new ArrayList<>(users);
        this.primary = users.get(0);
        this.state = state;
        int best = 1;
        for (UserLocation user : users) {
            best = Math.min(best, helper.sharingStatus(user));
        }
        this.status = best;
    }

    /** A fixed final location. */
    public MarkerCluster(UserLocation location, int state) {
        this.users = Collections.singletonList(location);
        this.primary = location;
        this.state = state;
        this.status = 2;
    }

    public LatLng getPosition() {
        return new LatLng(primary.latitude, primary.longitude);
    }
}
