/*
 * Fetches the sign-up preferences for this device's udid with a get_preferences request. It copies
 * them into the application's stored values under Signup_ keys, and the parsed object is still
 * returned unchanged to the caller.
 */
package com.dornezo.theclub.data.tasks;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.json.JSONObjectTask;
import com.dornezo.theclub.data.json.JSONTaskParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesTask extends JSONObjectTask {

    public void execute() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_preferences");
        params.put("udid", TheClubApplication.getUdid());

        JSONTaskParams taskParams = new JSONTaskParams(params, TheClubApplication.getContext());
        super.execute(taskParams);
    }

    @Override
    protected JSONObject doInBackground(JSONTaskParams... params) {
        JSONObject detailsObject = super.doInBackground(params);
        // A failed fetch stores nothing and passes null on.
        if (detailsObject == null) {
            return null;
        }
        try {
            // Values are written one at a time, so if a key is missing getString throws: the
            // values before it are kept, and the later keys keep whatever was stored before.
            TheClubApplication.setStoredValue("Signup_FirstName", detailsObject.getString("first_name"));
            TheClubApplication.setStoredValue("Signup_LastName", detailsObject.getString("last_name"));
            TheClubApplication.setStoredValue("Signup_Email", detailsObject.getString("email"));
            TheClubApplication.setStoredValue("Signup_Birthday", detailsObject.getString("birthdate"));
            TheClubApplication.setStoredValue("Signup_MobileNumber", detailsObject.getString("mobile_number"));
            TheClubApplication.setStoredValue("Signup_City", detailsObject.getString("city"));
            TheClubApplication.setStoredValue("Signup_State", detailsObject.getString("state"));
            TheClubApplication.setStoredValue("Signup_Zipcode", detailsObject.getString("zip"));
            // A server value of "1", a ticked box, is stored as "true" for both opt-in flags.
            TheClubApplication.setStoredValue("Signup_MobileOptIn", detailsObject.getString("mobile_opt_in").equalsIgnoreCase("1") ? "true" : "false");
            TheClubApplication.setStoredValue("Signup_EmailOptIn", detailsObject.getString("email_opt_in").equalsIgnoreCase("1") ? "true" : "false");
            // Only "M", in either case, maps to Male; any other value, such as "F" or an empty
            // string, is stored as Female.
            TheClubApplication.setStoredValue("Signup_Gender", detailsObject.getString("gender").equalsIgnoreCase("M") ? "Male" : "Female");

        } catch  (JSONException ex) {
            ex.printStackTrace();
        }
        return detailsObject;
    }
}
