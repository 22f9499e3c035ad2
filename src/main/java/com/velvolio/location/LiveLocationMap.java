package com.velvolio.location;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.velvolio.CallHelper;
import com.velvolio.ContactObservable;
import com.velvolio.LocaleStrings;
import com.velvolio.LocationTracker;
import com.velvolio.MainThread;
import com.velvolio.UserAccount;
import com.velvolio.contact.AvatarPlaceholders;
import com.velvolio.contact.ContactNames;
import com.velvolio.contact.photos.ContactPhotos;
import com.velvolio.data.ContactStore;
import com.velvolio.data.MessageObservable;
import com.velvolio.location.markers.MapProjection;
import com.velvolio.location.markers.MarkerCluster;
import com.velvolio.messaging.SharingStateNotifier;
import com.velvolio.protocol.UserLocation;
import com.velvolio.system.Clock;
import com.velvolio.system.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The live location map on a map view: the camera frames the selected user, the selected
 * users or everyone (until the user moves the map), the markers are the clusters' bitmaps, and
 * a tap on a marker selects its cluster.
 */
final class LiveLocationMap extends LiveLocationMapBase implements MapView.Listener, MapProjection {

    /** The closest zoom the camera frames users at. */
    static final float MAX_ZOOM = 16f;

    final MapView mapView;

    LiveLocationMap(MapView mapView, LocaleStrings strings) {
        super(Clock.getInstance(), MainThread.getInstance(), UserAccount.getInstance(), CallHelper.getInstance(),
                ContactPhotos.getInstance(), LocationSharingHelper.getInstance(), AvatarPlaceholders.getInstance(),
                ContactStore.getInstance(), ContactNames.getInstance(), strings, ContactObservable.INSTANCE,
                MessageObservable.INSTANCE, PermissionChecker.getInstance(), LocationTracker.getInstance(),
                LiveLocationManager.getInstance(), LocationSubscriptions.getInstance(), SharingStateNotifier.getInstance());
        this.mapView = mapView;
        mapView.setListener(this);
    }

    /** The map view itself, once it is laid out. */
    @Override
    MapProjection getProjection() {
        return mapView.getWidth() == 0 ? null : this;
    }

    @Override
    public Point toScreenLocation(LatLng position) {
        return mapView.toScreenLocation(position);
    }

    @Override
    public LatLng fromScreenLocation(Point point) {
        return mapView.fromScreenLocation(point);
    }

    /** The sheets cover the map's bottom by the offset; a moved sheet frames the camera again. */
    @Override
    void applyOffset(float totalOffset, boolean animated) {
        mapView.setPadding(0, 0, 0, Math.max(0, (int) totalOffset));
        if (animated) {
            updateOverlay();
        }
    }

    /** A marker of one user selects the user; one of several selects the cluster, kept at this zoom. */
    @Override
    void onClusterSelected(MarkerCluster cluster) {
        setPendingCluster(cluster, mapView.getZoom());
        selectCluster(cluster, true);
    }

    @Override
    public void onUserSelected(UserLocation user) {
        followUser = true;
        mapTouched = false;
        updateOverlay();
    }

    @Override
    public void updateOverlay() {
        // Before setup has finished or the map has a size there is nothing to frame or draw.
        if (clusterer == null || getProjection() == null) {
            return;
        }
        if (!mapTouched) {
            frameCamera();
        }
        recenterButton.setVisibility(mapTouched && finalLocation == null ? View.VISIBLE : View.GONE);
        refreshMarkers();
    }

    private void frameCamera() {
        // A selected cluster keeps the zoom it was chosen at, so it stays one cluster.
        boolean keepZoom = !(followUser && selectedUser != null) && !selectedUsers.isEmpty();
        List<UserLocation> framed = keepZoom ? selectedUsers : followUser && selectedUser != null ? List.of(selectedUser) : users;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;
        long now = clock.now();
        for (UserLocation user : framed) {
            // Only users that keep a marker are framed: a fix younger than a day, or the own entry.
            if (user.timestamp > 0 && (user.timestamp + 24 * 3600 * 1000 > now || account.isMe(user.jid))) {
                builder.include(new LatLng(user.latitude, user.longitude));
                count++;
            }
        }
        LatLngBounds bounds = count == 0 ? null : builder.build();
        if (bounds != null && isWithinViewport(bounds)) {
            int margin = 2 * mapView.getResources().getDimensionPixelSize(android.arch.lifecycle.f.a_2.cU);
            double width = Math.max(1, mapView.getWidth() - margin);
            double height = Math.max(1, mapView.getHeight() - mapView.getPaddingBottom() - margin);
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / Math.PI;
            double zoom = Math.min(MAX_ZOOM, Math.min(computeZoom(width, lngFraction), computeZoom(height, latFraction)));
            mapView.moveCamera(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2, (bounds.southwest.longitude + bounds.northeast.longitude) / 2), keepZoom ? mapView.getZoom() : (float) zoom);
        } else {
            LatLng target = findTargetLatLng();
            if (target != null) {
                mapView.moveCamera(target, MAX_ZOOM);
            }
        }
    }

    @Override
    void refreshMarkers() {
        refreshClusters(getProjection());
        applyPendingCluster(mapView.getZoom());
        List<LatLng> positions = new ArrayList<>();
        List<Bitmap> bitmaps = new ArrayList<>();
        synchronized (clusters) {
            for (MarkerCluster cluster : clusters) {
                positions.add(cluster.getPosition());
                bitmaps.add(renderClusterBitmap(cluster));
            }
        }
        mapView.setMarkers(positions, bitmaps);
    }

    @Override
    public void onMapClick(LatLng point) {
        MarkerCluster cluster = findClusterAt(point);
        if (cluster != null) {
            onClusterSelected(cluster);
        }
    }

    @Override
    public void onMapReady() {
        updateOverlay();
    }

    @Override
    public void onCameraMove() {
        mapTouched = true;
        followUser = false;
        updateOverlay();
    }
}
