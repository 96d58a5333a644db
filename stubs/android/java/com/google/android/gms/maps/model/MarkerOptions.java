// Stand-in for the map service's MarkerOptions (Google's map service is a host service, not a
// library on a registry): where a marker goes.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
