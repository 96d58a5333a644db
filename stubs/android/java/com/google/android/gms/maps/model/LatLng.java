// Stand-in for the map service's LatLng (Google's map service is a host service, not a library on a
// registry): a place as latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Unlike Google's LatLng, latitude isn't clamped and longitude isn't wrapped.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
