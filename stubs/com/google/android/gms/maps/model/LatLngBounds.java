package com.google.android.gms.maps.model;

/**
 * Stands in for the Google Maps LatLngBounds, in the shortened form the app calls it: a_5 is the
 * south-west corner, b the north-east one, a(point) tells whether the bounds hold a point, and
 * the builder a_2 takes points with a(point) and builds with a().
 */
public final class LatLngBounds {

	public final LatLng a_5;
	public final LatLng b;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		a_5 = southwest;
		b = northeast;
	}

	public boolean a(LatLng point) {
		boolean lat = a_5.a_5 <= point.a_5 && point.a_5 <= b.a_5;
		// A span whose west edge lies east of its east edge crosses the 180th meridian.
		boolean lng = a_5.b <= b.b ? a_5.b <= point.b && point.b <= b.b : a_5.b <= point.b || point.b <= b.b;
		return lat && lng;
	}

	public static final class a_2 {
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public a_2 a(LatLng point) {
			south = Math.min(south, point.a_5);
			north = Math.max(north, point.a_5);
			west = Math.min(west, point.b);
			east = Math.max(east, point.b);
			return this;
		}

		public LatLngBounds a() {
			if (south > north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
