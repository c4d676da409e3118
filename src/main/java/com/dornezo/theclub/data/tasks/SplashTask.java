/*
 * Requests splash data for a property as an android client with action splash. doInBackground only
 * hands the call to the parent task, so the result is the parent's JSON object and nothing is
 * stored here.
 */
package com.dornezo.theclub.data.tasks;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.json.JSONObjectTask;
import com.dornezo.theclub.data.json.JSONTaskParams;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashTask extends JSONObjectTask {

    public void execute(String propertyID) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "splash");
        params.put("os", "android");
        params.put("property_id", propertyID);

        JSONTaskParams taskParams = new JSONTaskParams(params, TheClubApplication.getContext());
        super.execute(taskParams);
    }

    @Override
    protected JSONObject doInBackground(JSONTaskParams... params) {
        return super.doInBackground(params);
    }
}
