// Plain local stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): the static calls the app
// makes, written to the log only. Nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * Empty body: the setting is dropped, unlike Flurry, which reports location when true.
	 */
	public static void setReportLocation(boolean reportLocation) {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "end session");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters, false);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.d(TAG, "event " + eventId + " " + parameters + (timed ? " (timed)" : ""));
	}

	public static void setAge(int age) {
		Log.d(TAG, "age " + age);
	}

	public static void setGender(byte gender) {
		Log.d(TAG, "gender " + gender);
	}
}
