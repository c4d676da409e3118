// Plain local stand-in for the Maps API's CameraUpdate: a move of the stand-in map's camera, to a new target
// (keeping the zoom) or to a whole new position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng mTarget;
	private final CameraPosition mPosition;

	CameraUpdate(LatLng target, CameraPosition position) {
		mTarget = target;
		mPosition = position;
	}

	CameraPosition applyTo(CameraPosition current) {
		return mPosition != null ? mPosition
				: new CameraPosition.Builder().target(mTarget).zoom(current.zoom).build();
	}
}
