/*
 * Receives geofence broadcasts and routes each by its action string to one of three handlers: an
 * error action shows the status extra as a long toast, the added and deleted actions share the
 * status handler, the transition action goes to its own handler, and any other action shows the
 * invalid-action toast. The nested ErrorDialogFragment displays whatever Dialog it was handed
 * through setDialog.
 */
package com.dornezo.theclub.geofence;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.dornezo.theclub.R;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    
    public GeofenceBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // TextUtils.equals tolerates a null action, so an intent without one matches no branch and
        // ends in the invalid-action toast.
        if (TextUtils.equals(action, "geofence.ACTION_GEOFENCES_ERROR")) {
            handleGeofenceError(context, intent);
        } else if (TextUtils.equals(action, "geofence.ACTION_GEOFENCES_ADDED") ||
                TextUtils.equals(action, "geofence.ACTION_GEOFENCES_DELETED")) {
            handleGeofenceStatus(context, intent);
        } else if (TextUtils.equals(action, "geofence.ACTION_GEOFENCE_TRANSITION")) {
            handleGeofenceTransition(context, intent);
        } else {
            Toast.makeText(context, R.string.invalid_action, Toast.LENGTH_LONG).show();
        }
         
    }

    private void handleGeofenceStatus(Context context, Intent intent) {
    }

    private void handleGeofenceError(Context context, Intent intent) {
        // The toast text is whatever string the sender put under this status extra.
        String msg = intent.getStringExtra(
                "geofence.EXTRA_GEOFENCE_STATUS");
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
   
    }

    private void handleGeofenceTransition(Context context, Intent intent) {
    }

    /**
     * onCreateDialog builds nothing itself, so setDialog must be called before the fragment is
     * shown; otherwise the stored null is returned.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }
}
