/*
 * Sends geofence broadcasts within the app and reads the toast that the receiver shows for each
 * one.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.dornezo.theclub.geofence.GeofenceBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	private String toastFor(Intent intent) {
		// setPackage keeps delivery within this app. Idling the main looper runs the receiver
		// before the latest toast is read.
		mContext.sendBroadcast(intent.setPackage(mContext.getPackageName()));
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void errorBroadcastToastsItsStatus() {
		assertEquals("Geofences could not be added",
				toastFor(new Intent("geofence.ACTION_GEOFENCES_ERROR")
						.putExtra("geofence.EXTRA_GEOFENCE_STATUS", "Geofences could not be added")));
	}

	@Test
	public void unknownActionToastsInvalidAction() {
		// The unknown action is given an explicit class, so it still reaches
		// GeofenceBroadcastReceiver and shows the invalid-action text.
		Intent intent = new Intent("geofence.ACTION_UNKNOWN").setClass(mContext, GeofenceBroadcastReceiver.class);
		assertEquals(mContext.getString(R.string.invalid_action), toastFor(intent));
	}
}
