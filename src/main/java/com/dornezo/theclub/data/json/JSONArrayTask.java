package com.dornezo.theclub.data.json;

import android.os.AsyncTask;

import com.dornezo.theclub.R;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;

/**
 * Fetches a JSON array from the service: GET of the service URL plus the parameters' query.
 * The result is null when the request or the parsing fails.
 */
public class JSONArrayTask extends AsyncTask<JSONTaskParams, Void, JSONArray> {

	@Override
	protected JSONArray doInBackground(JSONTaskParams... params) {
		try {
			return new JSONArray(fetch(params[0]));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The response body of the task's request; the URL base falls back to the service URL.
	 */
	static String fetch(JSONTaskParams taskParams) throws Exception {
		String urlBase = taskParams.getURLBase();
		if (urlBase == null || urlBase.length() == 0) {
			urlBase = taskParams.getContext().getString(R.string.torraro_service_url);
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Read timeout is 25000 ms, that is, 25 seconds.
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 25000);
		try {
			return httpClient.execute(new HttpGet(urlBase + taskParams.getQueryString()), new BasicResponseHandler());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
