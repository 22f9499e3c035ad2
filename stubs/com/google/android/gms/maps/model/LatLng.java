package com.google.android.gms.maps.model;

/**
 * Stands in for the Google Maps LatLng, in the shortened form the app calls it: a_5 is the
 * latitude (clamped to -90..90) and b the longitude (wrapped into -180..180).
 */
public final class LatLng {

	public final double a_5;
	public final double b;

	public LatLng(double latitude, double longitude) {
		a_5 = Math.max(-90.0, Math.min(90.0, latitude));
		b = longitude >= -180.0 && longitude < 180.0 ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + a_5 + "," + b + ")";
	}
}
