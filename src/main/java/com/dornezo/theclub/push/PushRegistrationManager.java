package com.dornezo.theclub.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dornezo.theclub.R;

/**
 * Keeps this install's push registration in the preferences file named by R.string.prefs_key:
 * the token under "registration_id" and the app version it was made for under "app_version".
 * The push service itself is not reachable here, so no token is issued and none is stored; a
 * token kept for an older app version is dropped, since it no longer counts.
 */
public class PushRegistrationManager {

	private final Context mContext;

	public PushRegistrationManager(Context context) {
		mContext = context;
	}

	public void updateRegistration() {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_key),
				Context.MODE_PRIVATE);
		int appVersion;
		try {
			appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without this package's info, the stored registration is left as it is.
			return;
		}
		// With MIN_VALUE as the default, a first launch with nothing stored also counts as a
		// version change and records the version.
		if (prefs.getInt("app_version", Integer.MIN_VALUE) != appVersion) {
			// commit writes synchronously, so the change is on disk before this returns.
			prefs.edit().remove("registration_id").putInt("app_version", appVersion).commit();
		}
	}
}
