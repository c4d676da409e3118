/*
 * Sends a play_game request with the player's name, email, birth date, device id, distance and app
 * version name, with os fixed to android. The result handling is left entirely to the parent JSON
 * task.
 */
package com.dornezo.theclub.data.tasks;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.json.JSONObjectTask;
import com.dornezo.theclub.data.json.JSONTaskParams;

import java.util.HashMap;

public class PlayGameTask extends JSONObjectTask {

    public PlayGameTask() {

    }

    public void execute(String firstName, String lastName, String email, String dob, String udid, String distance, String versionName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "play_game");
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email", email);
        params.put("dob", dob);
        params.put("udid", udid);
        params.put("distance", distance);
        params.put("os", "android");
        params.put("version", versionName);

        JSONTaskParams taskParams = new JSONTaskParams(params, TheClubApplication.getContext());
        super.execute(taskParams);
    }
}
