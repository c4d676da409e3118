// Plain local stand-in for Google Play services' LocationClient, handing on to Android's LocationManager:
// connect() reports onConnected on the main thread, getLastLocation() is the last known fix of the GPS or else
// the network provider, and location updates come from LocationManager until disconnect().
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final LocationManager mLocationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private android.location.LocationListener mUpdates;
	private boolean mConnected;

	/**
	 * failedListener is ignored, so onConnectionFailed is never called. Play services'
	 * LocationClient reports a failed connection through that listener.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCallbacks = callbacks;
	}

	public void connect() {
		mConnected = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnected) {
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
		if (mUpdates != null) {
			mLocationManager.removeUpdates(mUpdates);
			mUpdates = null;
		}
	}

	public Location getLastLocation() {
		Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (mUpdates != null) {
			mLocationManager.removeUpdates(mUpdates);
		}
		mUpdates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		String provider = request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		mLocationManager.requestLocationUpdates(provider, request.mInterval, 0f, mUpdates, Looper.getMainLooper());
	}
}
