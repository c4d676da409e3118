package com.dornezo.theclub.data.json;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Fetches a JSON object from the service: GET of the service URL plus the parameters' query.
 * The result is null when the request or the parsing fails.
 */
public class JSONObjectTask extends AsyncTask<JSONTaskParams, Void, JSONObject> {

	@Override
	protected JSONObject doInBackground(JSONTaskParams... params) {
		try {
			// Only params[0] is read. A missing parameter, a failed fetch or text that is not a
			// JSON object all end in null through the catch.
			return new JSONObject(JSONArrayTask.fetch(params[0]));
		} catch (Exception e) {
			return null;
		}
	}
}
