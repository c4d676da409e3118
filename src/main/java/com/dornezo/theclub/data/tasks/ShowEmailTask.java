/*
 * Asks the service whether the email sign-up should be shown for a property and records the answer
 * as the application's suppress-email-signup flag. Unlike the other tasks it runs its own GET
 * through a client whose https scheme is set up by sslClient. It wraps the raw reply in a JSON
 * object so the parent's result type still fits, and any failure clears the flag and returns null.
 */
package com.dornezo.theclub.data.tasks;

import android.util.Log;

import com.dornezo.theclub.R;
import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.json.JSONObjectTask;
import com.dornezo.theclub.data.json.JSONTaskParams;
import com.dornezo.theclub.data.util.MySSLSocketFactory;

import java.util.HashMap;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class ShowEmailTask extends JSONObjectTask {

    public void execute(String propertyId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "showemail");
        // The property id is sent under the name mall_id here.
        params.put("mall_id", propertyId);

        JSONTaskParams taskParams = new JSONTaskParams(params, TheClubApplication.getContext());
        super.execute(taskParams);
    }

    @Override
    protected JSONObject doInBackground(JSONTaskParams... params) {
        JSONTaskParams taskParams = params[0];
        HttpClient httpClient = sslClient(new DefaultHttpClient());
        // 25000 ms, 25 seconds, of waiting for data on the socket before the request fails into
        // the catch.
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 25000); //Timeout Limit
        ResponseHandler responseHandler = new BasicResponseHandler();

        try {
            //Set up the URL - fall back to the default service URL if none was given
            String urlBase = taskParams.getURLBase();
            if (urlBase == null || urlBase.length() == 0) {
                urlBase = taskParams.getContext().getString(R.string.torraro_service_url);
            }
            // Gives "?action=showemail&mall_id=..." with the two pairs in HashMap order and values
            // URL-encoded as UTF-8; a null property id makes URLEncoder throw here.
            String queryString = taskParams.getQueryString();
            //Set up server HttpGet object and try to execute
            HttpGet getRequest = new HttpGet(urlBase + queryString);
            Log.d(getClass().getName(), urlBase + queryString);

            //Get the server response
            String response = (String) httpClient.execute(getRequest, responseHandler);
            Log.i("Response", response.toString());

            // Only the reply false, in any case, hides the sign-up; any other reply, such as true,
            // shows it.
            if (response.equalsIgnoreCase("false")) {
                TheClubApplication.setSuppressEmailSignup(true);
            } else {
                TheClubApplication.setSuppressEmailSignup(false);
            }
            // The raw reply becomes the value of a one-key object, e.g. false becomes
            // {value:false}, which org.json accepts with its unquoted key. A reply that is not a
            // single JSON value throws, and the catch then clears the flag just set.
            response = "{value:" + response + "}";
            return new JSONObject(response);

        } catch (Exception e) {
            Log.e(getClass().getName(), Log.getStackTraceString(e));
            TheClubApplication.setSuppressEmailSignup(false);
            return null;
        }
    }

    /**
     * Returns a new client sharing the given client's connection manager and parameters, with
     * https on port 443 served by a MySSLSocketFactory over a TLS context and the
     * browser-compatible host name check. It returns null if the TLS setup throws.
     */
    private static HttpClient sslClient(HttpClient client) {
        try {
            // use the platform's default trust managers
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);
            SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
            ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            ClientConnectionManager ccm = client.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", ssf, 443));
            return new DefaultHttpClient(ccm, client.getParams());
        } catch (Exception ex) {
            return null;
        }
    }
}
