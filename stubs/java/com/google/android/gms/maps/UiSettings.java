// Plain local stand-in for the Maps API's UiSettings: the stand-in map draws no controls, so there is nothing to
// turn on or off.
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * Does nothing here; the Maps API shows or hides the zoom buttons.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
