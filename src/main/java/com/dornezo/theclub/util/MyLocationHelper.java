/*
 * Caches the user's last position as two floats in a private SharedPreferences file and reads it
 * back as a Location. Reading uses the cached point when both coordinates are non-zero. Otherwise
 * it uses the system's last fix from "gps", then from "network", and returns null if neither has
 * one; a provider fix is not saved back.
 */
package com.dornezo.theclub.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationHelper {
    private static final String MY_LOCATION = "com.dornezo.theclub.mylocation";
    private static final String MY_LOCATION_LATITUDE = MY_LOCATION + ".latitude";
    private static final String MY_LOCATION_LONGITUDE = MY_LOCATION + ".longitude";
    private static final String gpsLocationProvider = "gps";
    private static final String networkLocationProvider = "network";

    /**
     * Save user's last known location in shared preferences
     */
    public static void writeMyLastKnownLocation(Context aContext, Location aLocation) {
        if (aLocation != null) {
            // Coordinates are narrowed to float, keeping about seven significant digits, so the
            // value read back can differ slightly from the one written.
            float latitude = (float) aLocation.getLatitude();
            float longitude = (float) aLocation.getLongitude();
            SharedPreferences p = aContext.getSharedPreferences(MY_LOCATION, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = p.edit();
            editor.putFloat(MY_LOCATION_LATITUDE, latitude);
            editor.putFloat(MY_LOCATION_LONGITUDE, longitude);
            editor.commit();
        }
    }

    /**
     * Get user's last known location from shared preferences,
     * falling back to the GPS or network provider
     *
     * @return the location, or null if none is known
     */
    public static Location getMyLastKnownLocation(Context aContext) {
        Location myLocation = null;
        SharedPreferences p = aContext.getSharedPreferences(MY_LOCATION, Context.MODE_PRIVATE);
        // A missing key reads as 0.0f, which isValidLocation treats as no stored location.
        float latitude = p.getFloat(MY_LOCATION_LATITUDE, 0.0f);
        float longitude = p.getFloat(MY_LOCATION_LONGITUDE, 0.0f);

        if (isValidLocation(latitude, longitude)) {
            // The rebuilt Location has an empty provider name and only latitude and longitude set.
            myLocation = new Location("");
            myLocation.setLatitude(latitude);
            myLocation.setLongitude(longitude);
        } else {
            LocationManager locationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);

            Location gpsLocation = locationManager.getLastKnownLocation(gpsLocationProvider);
            Location networkLocation = locationManager.getLastKnownLocation(networkLocationProvider);

            // The GPS fix wins whenever present, even if the network fix is newer.
            if (gpsLocation != null)
                myLocation = gpsLocation;
            else if (networkLocation != null)
                myLocation = networkLocation;
        }

        return myLocation;
    }

    /*
     * Check for validation of location coordinates
     *
     * @return valid or not
     */
    public static Boolean isValidLocation(float latitude, float longitude) {
        // Either coordinate being exactly zero fails the check, so a stored point at (0, 12.5)
        // falls back to the providers.
        return (latitude != 0.0f && longitude != 0.0f);
    }
}
