package com.dornezo.theclub.services;

import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

/**
 * The Graph requests of the mall info screen: an app access token, then the newest posts of the
 * mall's page. The delegate tells the two answers apart by the task's tag.
 */
public class FacebookService {

	private static final String GRAPH_URL = "https://graph.facebook.com/";
	// The app's Facebook credentials are not in the code: placeholders for the owner's values.
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";

	public static void getAccessToken(HttpAsyncTaskDelegate delegate) {
		// This is the client-credentials grant, which gives an app token without any user sign-in.
		start(delegate, "get_facebook_access_token", GRAPH_URL + "oauth/access_token?client_id=" + APP_ID
				+ "&client_secret=" + APP_SECRET + "&grant_type=client_credentials");
	}

	/**
	 * tokenResponse is the token request's answer as it came, "access_token=...", so it is the
	 * feed's query.
	 */
	public static void loadFeedData(HttpAsyncTaskDelegate delegate, String pageId, String tokenResponse) {
		// pageId and tokenResponse go into the URL unencoded, so they must already be URL-safe.
		start(delegate, "get_facebook_feed", GRAPH_URL + pageId + "/feed?" + tokenResponse);
	}

	private static void start(HttpAsyncTaskDelegate delegate, String tag, String url) {
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		// The delegate tells the token answer from the feed answer by this tag only.
		task.setTag(tag);
		task.setDelegate(delegate);
		task.execute();
	}
}
