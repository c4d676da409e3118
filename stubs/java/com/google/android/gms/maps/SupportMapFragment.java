// Plain local stand-in for the Maps API's SupportMapFragment (a support-v4 Fragment): shows an empty plain view in
// place of map tiles and hands out its stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	/**
	 * Never null here; the Maps API gives null until the fragment's view exists.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
