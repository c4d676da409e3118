/*
 * Fetches the list of locations, stores this app's own venue in the local database and, after a
 * successful run, records the update time in shared preferences. doInBackground runs off the main
 * thread and turns any failure into a null result. onPostExecute runs on the main thread and uses
 * that null to decide whether to write the VENUE_UPDATE_DATE timestamp.
 */
package com.dornezo.theclub.data.tasks;

import android.content.SharedPreferences;

import com.dornezo.theclub.R;
import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.json.JSONArrayTask;
import com.dornezo.theclub.data.json.JSONTaskParams;
import com.j256.ormlite.dao.Dao;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class VenuesTask extends JSONArrayTask {

    public void execute() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "list_locations");
        JSONTaskParams taskParams = new JSONTaskParams(params, TheClubApplication.getContext());
        super.execute(taskParams);
    }

    @Override
    protected JSONArray doInBackground(JSONTaskParams... params) {
        Date d = new Date();
        d.getTime();
        JSONArray venuesArray = super.doInBackground(params);
        // save venues
        try {
            Dao<Venue, String> dao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Venue.class);
            // If the fetched array is null, length() throws here and the catch below treats it
            // like a failed save.
            for (int i = 0; i < venuesArray.length(); i++) {
                Venue newVenue = new Venue(venuesArray.getJSONObject(i));

                // only keep this app's own venue
                if(newVenue.getId().equalsIgnoreCase(TheClubApplication.getInstance().getResources().getString(R.string.venue_id))) {
                    Venue oldVenue = Venue.getVenue(newVenue.getId());
                    // A stored venue equal to the fetched one is left alone. A changed one is
                    // deleted before the new one is created, so one row for that id remains.
                    if (oldVenue == null || !oldVenue.equals(newVenue)) {
                        if (oldVenue != null) {
                            dao.delete(oldVenue);
                        }
                        dao.create(newVenue);
                    }
                }
            }

        } catch (Exception e) {
            // a failed fetch or save is reported as no result
            venuesArray = null;
        }

        d = new Date();
        d.getTime();
        return venuesArray;
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        super.onPostExecute(result);
        // update venue date

        SharedPreferences prefs = TheClubApplication.getSharedPreferences();
        // Written only after a run that fetched and saved the venue, so a failed one is tried again.
        if (result != null) {
            // The time is stored in milliseconds since the epoch, and commit writes it before
            // returning.
            prefs.edit().putLong("VENUE_UPDATE_DATE", (new Date()).getTime()).commit();
        }

    }
}
