// Plain local stand-in for the Maps API's GoogleMap. It draws nothing: it keeps the camera, the markers and the
// listeners it is given. Each camera move is reported to the camera change listener at once, and a user's tap is
// delivered with clickMap, clickMarker, clickInfoWindow or clickMyLocationButton, which call the listener the app set.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition.Builder().build();
	private boolean mMyLocationEnabled;
	private OnMapClickListener mMapClickListener;
	private OnMyLocationButtonClickListener mMyLocationButtonClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private OnCameraChangeListener mCameraChangeListener;

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.applyTo(mCamera);
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCamera);
		}
	}

	/**
	 * Unlike the Maps API, this moves at once without animating.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		mMyLocationButtonClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	/** A tap on the map away from markers. */
	public void clickMap(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}

	/** A tap on a marker: the app's listener first; unless it consumed the tap, the info window opens. */
	public void clickMarker(Marker marker) {
		// Unlike the Maps API, the camera is not centred on the marker.
		if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	/** A tap on a marker's open info window. */
	public void clickInfoWindow(Marker marker) {
		if (mInfoWindowClickListener != null) {
			mInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** A tap on the my-location button, shown only while my location is enabled. */
	public void clickMyLocationButton() {
		if (mMyLocationEnabled && mMyLocationButtonClickListener != null) {
			// A false answer does not move the camera to the user here, unlike the Maps API.
			mMyLocationButtonClickListener.onMyLocationButtonClick();
		}
	}
}
