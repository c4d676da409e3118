/*
 * Sends a spend_play request for the given device id; the fetch and the JSON result are left
 * entirely to the parent task.
 */
package com.dornezo.theclub.data.tasks;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.json.JSONObjectTask;
import com.dornezo.theclub.data.json.JSONTaskParams;

import java.util.HashMap;

public class SpendPlayTask extends JSONObjectTask {

    public SpendPlayTask() {

    }

    public void execute(String udid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "spend_play");
        params.put("udid", udid);

        JSONTaskParams taskParams = new JSONTaskParams(params, TheClubApplication.getContext());
        super.execute(taskParams);
    }
}
