// Stand-in for the map service's SupportMapFragment (Google's map service is a host service, not a
// library on a registry): a support-v4 fragment whose view is a text panel that its GoogleMap
// writes into.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** The map once this fragment's view exists, null before. */
	public final GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.rgb(200, 230, 200));
		view.setTextColor(Color.BLACK);
		mMap = new GoogleMap(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMap = null;
	}
}
