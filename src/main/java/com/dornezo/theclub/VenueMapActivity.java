/*
 * Shows the current venue's map image in a WebView, or a plain text notice when the venue has no
 * map URL. The venue is read from application state in onCreate, and onStart then uses its name
 * for the analytics event. An analytics session is opened in onStart and closed in onStop. The
 * back key on older platforms and the action bar Up button both just finish the activity.
 */
package com.dornezo.theclub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dornezo.theclub.data.Venue;

import java.util.HashMap;
import java.util.Map;

public class VenueMapActivity extends SherlockActivity {
	
	/**
	 * Set from application state in onCreate; onStart reads its name, so it must be assigned
	 * before then.
	 */
	private Venue mVenue;
	WebView mWebView;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	mVenue = TheClubApplication.getCurrentVenue();

        // Resource Setup
		setContentView(R.layout.pi_map_view);
    	getSupportActionBar().setTitle("Map");
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        mWebView = (WebView) findViewById(R.id.map_view);
        // Wide viewport plus overview mode fits the page to the view's width, and built-in zoom
        // lets the user enlarge the map from there.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        
        // A null or empty URL falls through to the text notice instead of an image with no source.
        if (mVenue.getMapUrl() != null && mVenue.getMapUrl().length() > 0) {
            // The URL is HTML-encoded so that quotes or ampersands in it cannot break out of the
            // src attribute; width 100% scales the image to the view width.
            String mData = "<html><body ><img id=\"resizeImage\" src=" +
            "\"" + TextUtils.htmlEncode(mVenue.getMapUrl()) + "\"" +
            " width=\"100%\"" +
            " alt=\"\"" +
            " align=\"middle\"" +
            " /></body></html>";
            
        	mWebView.loadDataWithBaseURL(null, mData, "text/html", "UTF-8", null);
        } else {
        	mWebView.loadData("The map for this location is unavailable.  " +
        			"Please try again later.", "text/html", "utf8");
        }
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_config_id));

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("mall", mVenue.getName());
	    FlurryAgent.logEvent("mall map", articleParams);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Manually execute the back button code if necessary (only on Donut/Froyo)
    	if (!TheClubApplication.isEclairOrGreater() && (keyCode == KeyEvent.KEYCODE_BACK) &&
    			event.getRepeatCount() == 0) {
            onBackPressed();
        }
    	return super.onKeyDown(keyCode, event);
    }
    
    public void onBackPressed() {
        finish();
    }
    
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            finish();
	            result = true;
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	    return result;
	}
}
