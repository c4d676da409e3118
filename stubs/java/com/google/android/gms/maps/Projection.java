// Plain local stand-in for the Maps API's Projection: the area around the stand-in map's camera target, a
// 360-degree-wide world halved at each zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition mCamera;

	Projection(CameraPosition camera) {
		mCamera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		// Unlike the Maps API, the region ignores the view's size.
		double halfWidth = 180 / Math.pow(2, mCamera.zoom);
		LatLng target = mCamera.target;
		return new VisibleRegion(new LatLngBounds(
				new LatLng(Math.max(-90, target.latitude - halfWidth / 2), target.longitude - halfWidth),
				new LatLng(Math.min(90, target.latitude + halfWidth / 2), target.longitude + halfWidth)));
	}
}
