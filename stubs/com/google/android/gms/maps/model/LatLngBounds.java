package com.google.android.gms.maps.model;

/**
 * Stands in for the Google Maps LatLngBounds: the south-west and the north-east corner,
 * contains(point) tells whether the bounds hold a point, and the Builder takes points with
 * include(point) and builds with build().
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		boolean inLatitude = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
		// A span whose west edge lies east of its east edge crosses the 180th meridian.
		boolean inLongitude = southwest.longitude <= northeast.longitude ? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude : southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
		return inLatitude && inLongitude;
	}

	public static final class Builder {
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (south > north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
