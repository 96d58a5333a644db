// Stand-in for the map service's CameraUpdateFactory (Google's map service is a host service, not a
// library on a registry).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * This works at any time, unlike the service's factory, which throws until the map service is
	 * initialized.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
