// Plain local stand-in for GooglePlayServicesUtil: the local stand-ins need no Play services app, so they are
// available unless setAvailability says otherwise (a device without Play services); an error dialog is a plain alert
// naming the code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private static int sAvailability = ConnectionResult.SUCCESS;

	private GooglePlayServicesUtil() {
	}

	public static void setAvailability(int result) {
		sAvailability = result;
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return sAvailability;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
