/*
 * Maps a location service connection error code to a localized message read from the app's string
 * resources. Codes 1 through 11 each get their own string and every other value gets the
 * unknown-error string. Only the static getErrorString is used, since the class cannot be
 * instantiated.
 */
package com.dornezo.theclub.geofence;

import android.content.Context;
import android.content.res.Resources;

import com.dornezo.theclub.R;

public class LocationServiceErrorMessages {

    /**
     * Private so the class is used only through its static method.
     */
    private LocationServiceErrorMessages() {
    }

    // maps a location service connection error code to a readable message
    public static String getErrorString(Context context, int errorCode) {
        // The Context supplies the resources, so the string comes back in the app's current
        // locale.
        Resources mResources = context.getResources();

        
        String errorString;
        // A single switch picks one resource per code: for example, errorCode 7 yields
        // connection_error_network and errorCode 11 yields connection_error_license_check_failed.
        switch (errorCode) {

            case 1:
                errorString = mResources.getString(R.string.connection_error_missing);
                break;

            case 2:
                errorString = mResources.getString(R.string.connection_error_outdated);
                break;

            case 3:
                errorString = mResources.getString(R.string.connection_error_disabled);
                break;

            case 4:
                errorString = mResources.getString(R.string.connection_error_sign_in_required);
                break;

            case 5:
                errorString = mResources.getString(R.string.connection_error_invalid_account);
                break;

            case 6:
                errorString = mResources.getString(R.string.connection_error_needs_resolution);
                break;

            case 7:
                errorString = mResources.getString(R.string.connection_error_network);
                break;

            case 8:
                errorString = mResources.getString(R.string.connection_error_internal);
                break;

            case 9:
                errorString = mResources.getString(R.string.connection_error_invalid);
                break;

            case 10:
                errorString = mResources.getString(R.string.connection_error_misconfigured);
                break;

            case 11:
                errorString = mResources.getString(R.string.connection_error_license_check_failed);
                break;

            // Any code outside 1 to 11, such as 0, 12 or a negative value, lands here, so
            // errorString is always assigned before the return.
            default:
                errorString = mResources.getString(R.string.connection_error_unknown);
                break;
        }
        return errorString;
    }
}
