// Stand-in for the map service's GoogleMap (Google's map service is a host service, not a library on
// a registry): no tiles; the map's view lists as text the camera's place and zoom and each marker's
// position.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {

	private final TextView mView;
	private boolean mMyLocation;
	private CameraUpdate mCamera;
	private final List<LatLng> mMarkers = new ArrayList<LatLng>();

	GoogleMap(TextView view) {
		mView = view;
		show();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocation = enabled;
		show();
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
		show();
	}

	/**
	 * Returns nothing here, while the service's addMarker returns the Marker it adds.
	 */
	public void addMarker(MarkerOptions options) {
		mMarkers.add(options.getPosition());
		show();
	}

	private void show() {
		StringBuilder s = new StringBuilder("MAP");
		if (mCamera != null) {
			s.append("\ncamera ").append(place(mCamera.target)).append(String.format(Locale.US, " zoom %.1f", mCamera.zoom));
		}
		for (LatLng m : mMarkers) {
			s.append("\nmarker ").append(place(m));
		}
		if (mMyLocation) {
			s.append("\nmy location on");
		}
		mView.setText(s);
	}

	private static String place(LatLng p) {
		return String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude);
	}
}
