package com.velvolio.location.markers;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.velvolio.location.LocationSharingHelper;
import com.velvolio.protocol.UserLocation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Groups users whose markers would overlap on screen into clusters.
 */
public final class ClusterManager {

    private final Comparator<UserLocation> order;
    private final int markerWidth;
    private final int markerHeight;
    private final LocationSharingHelper helper;

    public ClusterManager(Comparator<UserLocation> order, int markerWidth, int markerHeight, LocationSharingHelper helper) {
        this.order = order;
        this.markerWidth = markerWidth;
        this.markerHeight = markerHeight;
        this.helper = helper;
    }

    /**
     * In the users' order, each user joins the first cluster whose primary's marker its own marker
     * would overlap at the projection's scale, else starts one as its primary. The selected user
     * keeps a cluster of its own. Without a projection every user has its own cluster. All come
     * out unselected (state 0).
     */
    public List<MarkerCluster> cluster(List<UserLocation> locations, MapProjection projection, UserLocation selected) {
        List<UserLocation> sorted = new ArrayList<>(locations);
        sorted.sort(order);
        List<List<UserLocation>> groups = new ArrayList<>();
        List<Point> anchors = new ArrayList<>();
        for (UserLocation user : sorted) {
            Point point = projection == null ? null : projection.toScreenLocation(new LatLng(user.latitude, user.longitude));
            List<UserLocation> group = null;
            for (int i = 0; point != null && user != selected && i < groups.size(); i++) {
                Point anchor = anchors.get(i);
                if (groups.get(i).get(0) != selected && Math.abs(point.x - anchor.x) < markerWidth && Math.abs(point.y - anchor.y) < markerHeight) {
                    group = groups.get(i);
                    break;
                }
            }
            if (group == null) {
                group = new ArrayList<>();
                groups.add(group);
                anchors.add(point);
            }
            group.add(user);
        }
        List<MarkerCluster> clusters = new ArrayList<>();
        for (List<UserLocation> group : groups) {
            clusters.add(new MarkerCluster(group, 0, helper));
        }
        return clusters;
    }
}
