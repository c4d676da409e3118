package com.dornezo.theclub.data.json;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Holds the query parameters and the Context for a JSON task. The map is kept as given, not
 * copied.
 */
public class JSONTaskParams {

    /**
     * Task parameters
     */
    private final HashMap<String, String> mParams;
    private final Context mContext;

    /**
     * Constructor for JSONTaskParams
     *
     * @param params Parameters for the task; may include a value for
     *               'URLBase'
     */
    public JSONTaskParams( HashMap<String, String> params, Context context ) {

        mParams = params;
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Return all parameters
     */
    public HashMap<String, String> getParams() {
        return mParams;
    }

    /**
     * Return the parameter value for 'URLBase'; a convenience
     * method
     */
    public String getURLBase() {
        return mParams.get( "URLBase" );
    }

    /**
     * Return the URL query string for the parameters
     */
    public String getQueryString()
            throws UnsupportedEncodingException {

        StringBuilder queryString = new StringBuilder( "?" );

        // Keys come out in the HashMap's own order, so the parameter order in the URL is not
        // fixed. "URLBase" is matched case-insensitively and skipped.
        Object[] keys = mParams.keySet().toArray();
        for ( int i = 0; i < keys.length; i++ ) {
            if ( !keys[i].toString().equalsIgnoreCase( "URLBase" ) ) {
                // A separator goes before every parameter but the first, wherever "URLBase" falls.
                if ( queryString.length() > 1 ) {
                    queryString.append( "&" );
                }
                queryString.append( keys[i] ).append( "=" ).append( URLEncoder.encode( mParams.get( keys[i] ), "UTF-8" ) );
            }
        }

        return queryString.toString();
    }
}
