package com.dornezo.theclub;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.util.DatabaseHelper;

import java.util.Date;
import java.util.UUID;

/**
 * The application: holds the database helper and the values the screens and tasks keep in the
 * preferences file named by R.string.prefs_key.
 */
public class TheClubApplication extends Application {

	private static TheClubApplication sInstance;

	/** Set when the Play-A-Day images must be downloaded again. */
	public static boolean sReloadPADConfig;

	private DatabaseHelper mDatabaseHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static TheClubApplication getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return sInstance.getApplicationContext();
	}

	public synchronized DatabaseHelper getDatabaseHelper() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(this);
		}
		return mDatabaseHelper;
	}

	public static SharedPreferences getSharedPreferences() {
		return sInstance.getSharedPreferences(sInstance.getString(R.string.prefs_key), MODE_PRIVATE);
	}

	public static String getStoredValue(String key, String defaultValue) {
		return getSharedPreferences().getString(key, defaultValue);
	}

	public static void setStoredValue(String key, String value) {
		getSharedPreferences().edit().putString(key, value).commit();
	}

	private static boolean getFlag(String key) {
		return getSharedPreferences().getBoolean(key, false);
	}

	private static void setFlag(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static String getCurrentPropertyId() {
		return getStoredValue("current_property_id", null);
	}

	public static void setCurrentPropertyId(String propertyId) {
		setStoredValue("current_property_id", propertyId);
	}

	/**
	 * The stored Venue row of the current property, or null when none is stored yet.
	 */
	public static Venue getCurrentVenue() {
		return Venue.getVenue(getCurrentPropertyId());
	}

	/**
	 * The id this device is known by on the service: made once and kept.
	 */
	public static synchronized String getUdid() {
		String udid = getStoredValue("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			setStoredValue("udid", udid);
		}
		return udid;
	}

	public static boolean isEclairOrGreater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	public static boolean isFroyoOrGreater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isHoneycombOrGreater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static void needsToRedeemPrize(boolean needsToRedeem) {
		setFlag("needs_to_redeem_prize", needsToRedeem);
	}

	public static void padWinDate() {
		padWinDate(new Date().getTime());
	}

	public static void padWinDate(long winDate) {
		getSharedPreferences().edit().putLong("pad_win_date", winDate).commit();
	}

	public static void setSuppressEmailSignup(boolean suppress) {
		setFlag("suppress_email_signup", suppress);
	}

	public static boolean isSuppressEmailSignup() {
		return getFlag("suppress_email_signup");
	}

	public static void setSignedUpForEmailNotifications(boolean signedUp) {
		setFlag("signed_up_for_email", signedUp);
	}

	public static boolean hasSignedUpForEmailNotifications() {
		return getFlag("signed_up_for_email");
	}

	public static void setSignedUpForGame(boolean signedUp) {
		setFlag("signed_up_for_game", signedUp);
	}

	public static boolean hasSignedUpForGame() {
		return getFlag("signed_up_for_game");
	}

	public static void setSelectAnotherMall(boolean selectAnotherMall) {
		setFlag("select_another_mall", selectAnotherMall);
	}

	public static void setNewSales(boolean newSales) {
		setFlag("new_sales", newSales);
	}

	public static void setNewEvents(boolean newEvents) {
		setFlag("new_events", newEvents);
	}

	public static String getSplashImageURL(String name) {
		return getStoredValue(name, null);
	}

	public static void setSplashImageURL(String name, String url) {
		setStoredValue(name, url);
	}

	/**
	 * The screen size bucket that names the splash art for this device: small, normal, large or
	 * xlarge.
	 */
	public static String getSizeName(Context context) {
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		default:
			return "normal";
		}
	}
}
