// Plain local stand-in for the Maps API's Marker: one marker held by the stand-in map, with its info window shown
// or hidden. Markers are told apart by identity, as the app keys a HashMap by them.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions mOptions;
	private boolean mInfoWindowShown;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}
}
