package com.velvolio.location.markers;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * The map's projection as it stands: between places and screen points.
 */
public interface MapProjection {

    Point toScreenLocation(LatLng position);

    LatLng fromScreenLocation(Point point);
}
