// Plain local stand-in for Google Play services' LocationRequest: the priority and interval that the local
// LocationClient hands on to Android's LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
	long mInterval = 3600000;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		// LocationManager takes one interval, so only setInterval's is handed on.
		return this;
	}
}
