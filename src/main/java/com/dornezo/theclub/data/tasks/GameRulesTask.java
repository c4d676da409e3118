/*
 * Downloads the game rules as HTML from the service URL with a plain GET and turns them into
 * styled text for display; it takes no input and returns null when the request or the conversion
 * fails.
 */
package com.dornezo.theclub.data.tasks;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.Html;

import com.dornezo.theclub.R;
import com.dornezo.theclub.TheClubApplication;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

public class GameRulesTask extends AsyncTask<Void, Void, CharSequence> {

    public GameRulesTask() {

    }

    @Override
    protected CharSequence doInBackground(Void... params) {
        // call and retrieve game rules from server
        String urlBase = TheClubApplication.getContext().getString( R.string.torraro_service_url );
        StringBuffer sb = new StringBuffer();
        sb.append("?action=game_rules_html");

        String getURL = urlBase + sb.toString();
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(getURL);

        CharSequence rules = null;
        try {
            //Get the rules HTML
            String response = client.execute(getRequest, new BasicResponseHandler());
            rules = Html.fromHtml(response);

        } catch (Exception e) {
            // do nothing
        } finally {
            // The client is closed on every path, success or failure.
            client.close();
        }

        return rules;
    }
}
