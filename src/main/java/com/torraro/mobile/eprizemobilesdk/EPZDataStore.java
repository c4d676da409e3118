/*
 * Singleton that holds a device uuid, which other code sets, and lazily computes and caches the
 * app label and a readable device name for analytics and tracking URLs.
 */
package com.torraro.mobile.eprizemobilesdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class EPZDataStore {

	public String uuid;

	private static EPZDataStore sharedStore;
	private static String appName;
	private static String device;

	private EPZDataStore() {
	}

	public synchronized static EPZDataStore getInstance() {
		if (sharedStore == null)
			sharedStore = new EPZDataStore();
		return sharedStore;
	}

	/**
	 * Needs the application context from EPZPromoLibrary; if the package lookup fails, the cached
	 * name becomes "Android App".
	 */
	public static String getAppName() {
		if (appName == null || appName == "") {
			PackageManager pm = EPZPromoLibrary.getInstance().getAppContext().getPackageManager();
			ApplicationInfo ai = null;

			try {
				ai = pm.getApplicationInfo(EPZPromoLibrary.getInstance().getAppContext().getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException ignored) {
			}

			appName = (String)((ai != null ? pm.getApplicationLabel(ai) : "Android App"));
		}

		return appName;
	}

	/**
	 * Avoids repeating the maker: manufacturer "maker" with model "maker Pad" capitalizes the
	 * model alone, while model "Pad 2" gives capitalize("maker") + " Pad 2".
	 */
	public static String getDeviceName() {
		if (device == null || device == "") {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			if (model.startsWith(manufacturer)) {
				device = EPZString.capitalize(model);
			} else {
				device = EPZString.capitalize(manufacturer) + " " + model;
			}
		}

		return device;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed.");
	}

}
