/*
 * Sends the player's mailing address and phone number for the given device id as a profile_update
 * request. The class has no doInBackground of its own, so the fetch and the JSON result come
 * entirely from the parent task.
 */
package com.dornezo.theclub.data.tasks;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.json.JSONObjectTask;
import com.dornezo.theclub.data.json.JSONTaskParams;

import java.util.HashMap;

public class GameProfileUpdateTask extends JSONObjectTask {

    public GameProfileUpdateTask() {

    }

    public void execute(String udid, String address, String city, String state, String zip, String phone) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "profile_update");
        params.put("udid", udid);
        params.put("address", address);
        params.put("city", city);
        params.put("state", state);
        params.put("zip", zip);
        params.put("phone", phone);

        JSONTaskParams taskParams = new JSONTaskParams(params, TheClubApplication.getContext());
        super.execute(taskParams);
    }
}
