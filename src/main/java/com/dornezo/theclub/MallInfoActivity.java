/*
 * Shows one venue's details screen: its name in the action bar, a static map image that opens a
 * full map on touch, its opening hours, a phone number that opens the dialer, a link to an about
 * screen, and the venue's latest Facebook post. onCreate builds everything from the venue held by
 * TheClubApplication, and it computes the map width before setupWebMapView reads it. The Facebook
 * post arrives through HttpAsyncTaskDelegate callbacks, which are told apart by their tags. An
 * access-token reply leads to a feed request, setFacebookData parses the feed reply into
 * mFacebookData, and setFacebookLayout draws it, either at once or after loadFacebookPicture has
 * fetched the post's picture. A reply without status 200 and a body hides the post area and shows
 * a toast, and a Flurry session runs from onStart to onStop.
 */
package com.dornezo.theclub;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dornezo.theclub.data.DayHours;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.services.FacebookService;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.util.ImageDownloader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallInfoActivity extends SherlockActivity implements HttpAsyncTaskDelegate {

	/**
	 * Holds eight %s slots, filled in this order: center latitude and longitude, scale, zoom,
	 * width and height, then the marker's latitude and longitude. The argument order in
	 * setupWebMapView must match this order.
	 */
	private final String WEBMAP_URL = "http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&scale=%s&zoom=%s&size=%sx%s&maptype=roadmap&markers=color:blue|%s,%s&sensor=false";
	private final String WEBMAP_ZOOM = "9";
	private final String WEBMAP_HEIGHT = "160";
	/**
	 * Empty until onCreate fills it with the screen width in dp. It must be set before
	 * setupWebMapView builds the map URL, or the size parameter is left without a width.
	 */
	private String WEBMAP_WIDTH = "";
	private String WEBMAP_SCALE = "1";
	private WebView mWebMap;
	private Venue mVenue;
	private View mAboutTheClubLayout;
	private String mFacebookURL;
	private RelativeLayout facebookContents;
	/**
	 * The parsed latest post, replaced on each feed reply. setFacebookLayout and the picture
	 * download callback read it, so it must be assigned before either runs.
	 */
	private FacebookData mFacebookData;
	private boolean mDetachedFromWindow;
	/**
	 * Backing list for ImageAdapter, whose getCount and getView read it directly, so it must exist
	 * before an adapter is attached.
	 */
	ArrayList<Bitmap> mPhotos;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later step dereferences mVenue without a null check, so a current venue must be
		// set before this activity starts.
		mVenue = TheClubApplication.getCurrentVenue();
		
		setContentView(R.layout.my_mall);
		
		getSupportActionBar().setTitle(mVenue.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	    getWindowManager();
	    Display display = getWindowManager().getDefaultDisplay();
	    
	    DisplayMetrics outMetrics = new DisplayMetrics ();
	    display.getMetrics(outMetrics);
	    
	    float density  = outMetrics.density;
	    
	    // Display.getWidth is in pixels, so dividing by density gives dp. For example, 720 px at
	    // density 2.0 gives 360, and the map is requested at 360x160.
	    float dpWidth  = display.getWidth() / density;
	    
	    int scrWidth = (int) dpWidth;

		WEBMAP_WIDTH = String.valueOf(scrWidth);
		mFacebookURL = mVenue.getFacebookUrl();
		
		// Set state of facebook button and hook up listener
		RelativeLayout facebookBox = (RelativeLayout)findViewById(R.id.facebook_box);

		// With no Facebook URL, the box is hidden and no Facebook request is made. Otherwise the
		// token request starts the chain that ends in onHttpAsyncTaskSuccess.
		if(mFacebookURL == null || mFacebookURL.equalsIgnoreCase("")) {
			facebookBox.setVisibility(View.GONE);
		} else {
			// Go get the data
			FacebookService.getAccessToken(this);
		}
		// The listener is attached in both cases, but a box set to GONE receives no taps, so it
		// only fires when a URL exists.
		facebookBox.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Uri uri = Uri.parse(mFacebookURL);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		
		
		setupWebMapView();
		
		// Populate hours box
		LinearLayout timeBox = (LinearLayout)findViewById(R.id.mall_time_box);
		LinearLayout timeBox2 = (LinearLayout)findViewById(R.id.mall_time_box2);
		List<DayHours> dayHoursList = mVenue.getHours();
		// The first entry goes into timeBox and every later one into timeBox2. For example, three
		// entries put one row in the first box and two in the second, and an empty list leaves
		// both boxes empty.
		for(int i = 0; i < dayHoursList.size(); i++) {
			LinearLayout timeView;
			if(i == 0){
				timeView = createTimeView(dayHoursList.get(i));
				timeBox.addView(timeView);
			}
			else{
				timeView = createTimeView(dayHoursList.get(i));
				timeBox2.addView(timeView);
			}
		}
		
		// Populate phone and wire up dial intent
		TextView tv = (TextView)findViewById(R.id.phone);
		tv.setText(mVenue.getPhoneNumber());
		tv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed and the user still confirms the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ mVenue.getPhoneNumber())));
			}
		});
		
		TextView view = (TextView)facebookBox.findViewById(R.id.facebook_header);
		
		mPhotos = new ArrayList<Bitmap>();
		if (mPhotos.size() > 0) {
			
		    Gallery gallery = (Gallery) findViewById(R.id.gallery);
		    gallery.setAdapter(new ImageAdapter(this));
		    gallery.setSelection(mPhotos.size() /2);
		}
				
		mAboutTheClubLayout = findViewById(R.id.about_the_club_relative_layout);
		mAboutTheClubLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_single));
		mAboutTheClubLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), AboutActivity.class);
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so each visible period is one session. The
		// "info" event records the venue's name under the key "mall".
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_config_id));	
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("mall", mVenue.getName());
	
		FlurryAgent.logEvent("info", articleParams);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before Eclair, the platform does not route the back key to onBackPressed, so it is
		// routed here. A repeat count of 0 means a held key triggers it only once. The key is
		// still passed on to super afterwards.
		if ((!TheClubApplication.isEclairOrGreater() &&
				keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);

	}


	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onDetachedFromWindow() {
	}

	/**
	 * Builds a static map URL centered on the venue with a marker on it, loads that URL into the
	 * WebView, and turns a touch on the map into a full map view of the same point.
	 */
	private void setupWebMapView(){
	
		String latitude = String.valueOf(mVenue.getLatitude());
		String longitude = String.valueOf(mVenue.getLongitude());
		
		// Latitude and longitude are passed twice, once for the center and once for the marker.
		// With the fixed values this gives scale 1, zoom 9 and a height of 160.
		String centerUrl = String.format(WEBMAP_URL,latitude, longitude,
									WEBMAP_SCALE, WEBMAP_ZOOM,
									WEBMAP_WIDTH, WEBMAP_HEIGHT,
									latitude, longitude);
		
		mWebMap = (WebView) findViewById(R.id.webMap);

		WebSettings settings = mWebMap.getSettings();
		settings.setJavaScriptEnabled(true);

		// A plain WebViewClient keeps page loads inside this WebView instead of handing them to a
		// browser.
		mWebMap.setWebViewClient( new WebViewClient());

		mWebMap.loadUrl(centerUrl);
		mWebMap.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				// Only ACTION_DOWN starts the maps intent and is consumed. Other actions return
				// false and go on to the WebView's own handling.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					String callingUrl = "http://maps.google.com/maps?q="+latitude + "," + longitude;
	    			Uri intentLocation = Uri.parse(callingUrl);
	    			Intent mapCall = new Intent(android.content.Intent.ACTION_VIEW, intentLocation);
	    			startActivity(mapCall); 
	    			consumed = true;
				}
				return consumed;
			}
		});
		
	}
	
	/**
	 * Inflates one opening-hours row. The day is shown in condensed regular at 20 sp and the hours
	 * in italic at 14 sp, and the fonts are loaded from assets on every call.
	 */
	private LinearLayout createTimeView(DayHours dayHours){
		Typeface thin = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		Typeface nr = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
		Typeface it = Typeface.createFromAsset(getAssets(), "Roboto-Italic.ttf");
		
		// The row is inflated with no parent, so the caller must add it to a container.
		LinearLayout timeView = (LinearLayout)View.inflate(getApplicationContext(), R.layout.mall_time, null);
		TextView tv = (TextView)timeView.findViewById(R.id.days);
		tv.setTypeface(nr);
		
		tv.setTextSize((float) 20.0);
		tv = (TextView)timeView.findViewById(R.id.hours);
		tv.setTypeface(it);
		tv.setTextSize((float) 14.0);
		
		tv = (TextView)timeView.findViewById(R.id.days);
		tv.setText(dayHours.getDay());
		tv = (TextView)timeView.findViewById(R.id.hours);
		tv.setText(dayHours.getHours());
		
		return timeView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    // Any exception from the superclass is caught and discarded, so a failed configuration
	    // change does not end the activity.
	    try
	    {	    	
	        super.onConfigurationChanged(newConfig);
	    }
	    catch (Exception ignored)
	    {
	    	
	    }
	}


	
	protected void onStop() {
		super.onStop();
		// Closes the session that onStart opened.
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Gallery adapter over mPhotos. getView builds a new ImageView for each position, and both the
	 * item and the item id are the position itself.
	 */
	public class ImageAdapter extends BaseAdapter {
	    int mGalleryItemBackground;
	    private Context mContext;

	    public ImageAdapter(Context c) {
	        mContext = c;
	    }

	    public int getCount() {
	        return mPhotos.size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView i = new ImageView(mContext);
	        i.setImageBitmap(mPhotos.get(position));
	        i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        return i;
	    }

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// The menu layout is shared with other screens. Here search and favorites are hidden, and
		// only share and preferences get listeners.
		getSupportMenuInflater().inflate(R.menu.global, menu);
		menu.findItem(R.id.search).setVisible(false);
		menu.findItem(R.id.favoritessMenuItem).setVisible(false);
		
		menu.findItem(R.id.shareMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			public boolean onMenuItemClick(MenuItem item) {
				// Sends a plain-text subject and body through the system chooser, so the user
				// picks the app that shares them.
				final Intent intent = new Intent(Intent.ACTION_SEND);

			    intent.setType("text/plain");
			    intent.putExtra(Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
			    intent.putExtra(Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");

			    startActivity(Intent.createChooser(intent, "Share with..."));
				return true;
			}
		});
		
		menu.findItem(R.id.preferencesMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(getApplicationContext(), PreferencePaneActivity.class);
				startActivity(i);
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home (up) button finishes this activity, which returns to the screen below it on the
		// back stack.
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	        	finish();
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Routes a successful reply by its tag. A feed reply is parsed and drawn, and a token reply is
	 * used to request the page's feed.
	 */
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest,
			String response) {
		
		
		if(httpRequest.getTag().equals("get_facebook_feed")) {
			setFacebookData(response);
		}
		
		if(httpRequest.getTag().equals("get_facebook_access_token")) {
			// Newlines are removed so the token goes into the feed request as a single line.
			if(response.contains("\n"))
			{
				response = response.replace("\n", "");
			}
			// The page id is taken as the last path segment of the venue's Facebook URL. For
			// example, the path /somepage gives "somepage". The URL is read as the Facebook box's
			// link reads it, so characters a strict URI refuses, such as spaces, are kept.
			String[] segments = Uri.parse(mFacebookURL.trim()).getPath().split("/");
			String facebookId = segments[segments.length-1];

			// Hands the page id and the cleaned token to FacebookService to load the page's feed.
			FacebookService.loadFeedData(this, facebookId, response);
		}
		
	}
	
	/**
	 * Fields of one feed post. A count stays 0 when its object is absent from the post, and it is
	 * set to -1 when the object is present but its count is null.
	 */
	public class FacebookData {
		
		//from.name
		String from;
		
		String message;
		
		String picture;
		
		String link;
		
		//name
		String linkName;
		
		//actions.link
		String commentLink;
		
		String type;
		
		String created_time;
		
		int likeCount;
		
		int commentCount;
		
		String id;
		
		Bitmap pictureBitmap;
	}
	
	/**
	 * Rebuilds mFacebookData from the first post in the reply. If no message is present, the text
	 * falls back to story, then description, then caption. Drawing waits for the picture download
	 * only when a picture URL exists.
	 */
	private void setFacebookData(String response) {
		mFacebookData = new FacebookData();
		FacebookData facebookData = new FacebookData();
		try {
			// Malformed JSON, or a key with the wrong type, throws JSONException and ends in the
			// toast below.
			JSONObject jsonObject = new JSONObject(response);
			
			// go get data array
			JSONArray jsonArray = jsonObject.isNull("data") ? null : jsonObject.getJSONArray("data");

			//For now, we're only concerned with first item
			JSONObject firstArrayElement = jsonArray == null || jsonArray.isNull(0) ? null : jsonArray.getJSONObject(0);
			// A feed without posts has nothing to show, and the post area stays hidden.
			if(firstArrayElement == null) {
				return;
			}
			
			//Get From object
			JSONObject fromObject = firstArrayElement.isNull("from") ? null : firstArrayElement.getJSONObject("from");
			mFacebookData.from = fromObject == null || fromObject.isNull("name") ? null : fromObject.getString("name");
			facebookData.from = fromObject == null || fromObject.isNull("name") ? null : fromObject.getString("name");
			mFacebookData.message = firstArrayElement.isNull("message") ? null : firstArrayElement.getString("message");
			facebookData.message = firstArrayElement.isNull("message") ? null : firstArrayElement.getString("message");
			// For example, a post that has only a caption shows the caption as its text.
			if(mFacebookData.message == null) {
				mFacebookData.message = firstArrayElement.isNull("story") ? null : firstArrayElement.getString("story");
				if(mFacebookData.message == null) {
					mFacebookData.message = firstArrayElement.isNull("description") ? null : firstArrayElement.getString("description");
					if(mFacebookData.message == null) {
						mFacebookData.message = firstArrayElement.isNull("caption") ? null : firstArrayElement.getString("caption");
					}
				}
			}
			mFacebookData.picture = firstArrayElement.isNull("picture") ? null : firstArrayElement.getString("picture");
			facebookData.picture = firstArrayElement.isNull("picture") ? null : firstArrayElement.getString("picture");
			mFacebookData.link = firstArrayElement.isNull("link") ? null : firstArrayElement.getString("link");
			facebookData.link = firstArrayElement.isNull("link") ? null : firstArrayElement.getString("link");
			mFacebookData.linkName = firstArrayElement.isNull("name") ? null : firstArrayElement.getString("name");
			facebookData.linkName = firstArrayElement.isNull("name") ? null : firstArrayElement.getString("name");
			
			//Need to get actions array and get first one for comment link
			JSONArray actionsArray = firstArrayElement.isNull("actions") ? null : firstArrayElement.getJSONArray("actions");
			JSONObject actionsObject = null;
			// Without an actions array, commentLink stays null.
			if(actionsArray != null) {
				actionsObject = actionsArray.isNull(0) ? null : actionsArray.getJSONObject(0);
				mFacebookData.commentLink = actionsObject == null || actionsObject.isNull("link") ? null : actionsObject.getString("link");
				facebookData.commentLink = actionsObject == null || actionsObject.isNull("link") ? null : actionsObject.getString("link");
			}
			mFacebookData.type = firstArrayElement.isNull("type") ? null : firstArrayElement.getString("type");
			facebookData.type = firstArrayElement.isNull("type") ? null : firstArrayElement.getString("type");
			mFacebookData.created_time = firstArrayElement.isNull("created_time") ? null : firstArrayElement.getString("created_time");
			facebookData.created_time = firstArrayElement.isNull("created_time") ? null : firstArrayElement.getString("created_time");
			
			JSONObject likesObject = firstArrayElement.isNull("likes") ? null : firstArrayElement.getJSONObject("likes");
			if(likesObject != null) {
				// A -1 marks a count that is present but null. setFacebookLayout hides the comment
				// line only for -1, so a post with no comments object shows "0 Comments".
				mFacebookData.likeCount = likesObject.isNull("count") ? -1 : likesObject.getInt("count");
				facebookData.likeCount = likesObject.isNull("count") ? -1 : likesObject.getInt("count");
			}
			JSONObject commentsObject = firstArrayElement.isNull("comments") ? null : firstArrayElement.getJSONObject("comments");
			if(commentsObject != null) {
				mFacebookData.commentCount = commentsObject.isNull("count") ? -1 : commentsObject.getInt("count");
				facebookData.commentCount = commentsObject.isNull("count") ? -1 : commentsObject.getInt("count");
			}
			// Without a picture the post is drawn at once. Otherwise drawing waits for the
			// download callback.
			if(mFacebookData.picture == null) {
				setFacebookLayout();
			} else {
				loadFacebookPicture();
			}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), "There was a problem loading Facebook data please check your internet connection.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the post area and fills each view from mFacebookData. Every optional view is set
	 * either visible with text or GONE, so a field missing from a later post does not leave the
	 * earlier post's text on screen.
	 */
	private void setFacebookLayout() {
		Typeface nr = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
		Typeface lit = Typeface.createFromAsset(getAssets(), "Roboto-LightItalic.ttf");
		Typeface bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		
		
		facebookContents = (RelativeLayout)findViewById(R.id.facebook_contents);
		facebookContents.setVisibility(View.VISIBLE);
		
		TextView tView = (TextView) findViewById(R.id.facebook_venue);
		tView.setText(mVenue.getName());
		tView.setTypeface(bold);
		tView.setVisibility(View.VISIBLE);

		// Message
		tView = (TextView) findViewById(R.id.facebook_title);
		tView.setTypeface(nr);
		if(mFacebookData.message != null) {
			tView.setText(mFacebookData.message);
			tView.setVisibility(View.VISIBLE);
		} else {
			// hide it
			tView.setVisibility(View.GONE);
		}

		// Image
		ImageView image;
		image = (ImageView) findViewById(R.id.facebook_image);
		if(mFacebookData.pictureBitmap != null) {
			image.setVisibility(View.VISIBLE);
			image.setImageBitmap(mFacebookData.pictureBitmap);
		} else {
			// hide it
			image.setVisibility(View.GONE);
		}

		// link name
		tView = (TextView) findViewById(R.id.facebook_linktitle);
		tView.setTypeface(nr);
		if(mFacebookData.linkName != null) {
			tView.setText(mFacebookData.linkName);
			tView.setVisibility(View.VISIBLE);
		} else {
			// hide it
			tView.setVisibility(View.GONE);
		}

		tView = (TextView) findViewById(R.id.facebook_postby);
		tView.setTypeface(nr);
		if(mFacebookData.from != null) {
			// For example, an author name "Ann" is shown as "By: Ann".
			tView.setText("By: " + mFacebookData.from);
			tView.setVisibility(View.VISIBLE);
		} else {
			// hide it
			tView.setVisibility(View.GONE);
		}

		//Time Created
		tView = (TextView) findViewById(R.id.facebook_timeposted);
		tView.setTypeface(lit);
		if(mFacebookData.created_time != null) { //Format in facebook is yyyy-MM-dd'T'HH:mm:ss+0000
			// The raw timestamp is turned into relative text such as "3 hours ago".
			tView.setText(convertFacebookTime(mFacebookData.created_time));
			tView.setVisibility(View.VISIBLE);
		} else {
			// hide it
			tView.setVisibility(View.GONE);
		}

		//Comment count
		tView = (TextView) findViewById(R.id.facebook_comment);
		tView.setTypeface(lit);
		if(mFacebookData.commentCount != -1) {
			// A count of 1 gives "1 Comment", and any other count, such as 3, gives "3 Comments".
			tView.setText(mFacebookData.commentCount + (mFacebookData.commentCount == 1 ? " Comment" : " Comments"));
			tView.setVisibility(View.VISIBLE);
		} else {
			// hide it
			tView.setVisibility(View.GONE);
		}

	}

	/**
	 * Both download outcomes end in setFacebookLayout, so the post is shown with or without its
	 * picture. A null bitmap leaves pictureBitmap null, and the image view is then hidden.
	 */
	private void loadFacebookPicture() {
		
		if(mFacebookData.picture != null) {
			ImageDownloader downloader = new ImageDownloader();
			downloader.download(mFacebookData.picture, new ImageDownloader.BitmapDownloaderDelegate() {
				
				public void downloadFailed(Exception e) {
					// picture failed to load, show the post without it
					setFacebookLayout();
				}
				
				public void downloadComplete(Bitmap bitmap) {
					if(bitmap != null) {
						mFacebookData.pictureBitmap = bitmap;
					}
					setFacebookLayout();
				}
			});
		}
	}
	
	/**
	 * Reads year, month, day, hour and minute from fixed character positions, so the string must
	 * be at least 16 characters in that layout. Seconds and anything after them are not read, and
	 * a non-digit in those positions throws NumberFormatException. Each field is compared with the
	 * current GMT time.
	 */
	private String convertFacebookTime(String fbCreatedTime) {
		String timeString = "";
		//Get from fbCreatedTime
		int fbYear = Integer.valueOf(fbCreatedTime.substring(0,4));
		int fbMonth = Integer.valueOf(fbCreatedTime.substring(5,7));
		int fbDay = Integer.valueOf(fbCreatedTime.substring(8,10));
		int fbHour = Integer.valueOf(fbCreatedTime.substring(11, 13));
		int fbMinute = Integer.valueOf(fbCreatedTime.substring(14,16));
		
		
		// Calendar instance
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.getTime();
		
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1; //Calendar months are zero-based
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);
		int curMinute = calendar.get(Calendar.MINUTE);
		
		int yearDiff = curYear - fbYear;
		int monthDiff = curMonth - fbMonth;
		int dayDiff = curDay - fbDay;
		int hourDiff = curHour - fbHour;
		int minuteDiff = curMinute - fbMinute;
		
		// Set time string depending on the differences between times
		pickTimeString:{
		
			// A year boundary is counted as whole years only when the month has also passed.
			// Otherwise 12 months are borrowed. For example, from month 11 of the previous year to
			// month 2, monthDiff is -9, and -9 + 12 gives "3 months ago".
			if(yearDiff > 0){
				if(monthDiff > 0){
					if(yearDiff > 1){
						timeString = yearDiff + " years ago";
						break pickTimeString;
					}
					else{
						timeString = yearDiff + " year ago";
						break pickTimeString;
					}
				}
				else{
					if(monthDiff + 12 > 1){
						timeString = monthDiff + 12 + " months ago";
						break pickTimeString;
					}
					else{
						timeString = monthDiff + 12 + " month ago";
						break pickTimeString;
					}
				}
			}
			else if(monthDiff == 1 && dayDiff < 0){
				if(dayDiff + 30 == 1){
					timeString = dayDiff + 30 + " day ago";
					break pickTimeString;
				}
				else{
					timeString = dayDiff + 30 + " days ago";
					break pickTimeString;
				}
				
			}
			else if(monthDiff > 0){
				if(monthDiff > 1){
					timeString = monthDiff + " months ago";
					break pickTimeString;
				}
				else{
					timeString = monthDiff + " month ago";
					break pickTimeString;
				}
				
			}
			else if(dayDiff > 0){
				// A day counts only once the post's time of day has come round again: from 18:00
				// three days ago to 10:00 today is "2 days ago". One day not yet full borrows 24
				// hours: from 22:00 yesterday to 03:00 today, hourDiff is -19, and -19 + 24 gives
				// "5 hours ago".
				if(hourDiff > 0 || dayDiff > 1){ 
					if(hourDiff * 60 + minuteDiff < 0)
						dayDiff--;
					if(dayDiff > 1){
						timeString = dayDiff + " days ago";
						break pickTimeString;
					}
					else{
						timeString = dayDiff + " day ago";
						break pickTimeString;
					}
				}
				else{
					if(hourDiff + 24 > 1){
						timeString = hourDiff + 24 + " hours ago";
						break pickTimeString;
					}
					else{
						timeString = hourDiff + 24 + " hour ago";
						break pickTimeString;
					}
				}
			}
			else if(hourDiff > 0){
				// The same applies one level down. From 07:50 to 11:05 is "3 hours ago", and from
				// 10:50 to 11:05, minuteDiff is -45, and -45 + 60 gives "15 minutes ago".
				if(minuteDiff > 0 || hourDiff > 1){
					if(minuteDiff < 0)
						hourDiff--;
					if(hourDiff > 1){
						timeString = hourDiff + " hours ago";
						break pickTimeString;
					}
					else{
						timeString = hourDiff + " hour ago";
						break pickTimeString;
					}
				}
				else{
					if(minuteDiff + 60 > 1){
						timeString = minuteDiff + 60 + " minutes ago";
						break pickTimeString;
					}
					else{
						timeString = minuteDiff + 60 + " minute ago";
						break pickTimeString;
					}
				}
			}
			else if(minuteDiff > 0){
				if(minuteDiff > 1){
					timeString = minuteDiff + " minutes ago";
					break pickTimeString;
				}
				else{
					timeString = minuteDiff + " minute ago";
					break pickTimeString;
				}
			}
		}
		
		return timeString;

	}

	/**
	 * Runs after each request. When the status is not 200 or there is no body, either tag shows a
	 * toast and hides the post area. facebookContents is looked up here when needed because only
	 * setFacebookLayout assigns it.
	 */
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
		String response = httpRequest.getResponseText();
		if(httpRequest.getResponseStatusCode() == 200 && 
				response != null) {
			
		} else {
			if(httpRequest.getTag().equals("get_facebook_feed")) {
				Toast.makeText(this, "Could not load Facebook Info. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
				if(facebookContents == null) {
					facebookContents = (RelativeLayout)findViewById(R.id.facebook_contents);
				}
				facebookContents.setVisibility(View.GONE);
			}
			if(httpRequest.getTag().equals("get_facebook_access_token")) {
				Toast.makeText(this, "Could not load Facebook Info. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
				if(facebookContents == null) {
					facebookContents = (RelativeLayout)findViewById(R.id.facebook_contents);
				}
				facebookContents.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Only the feed tag is handled here. It shows the same toast and hides the post area.
	 */
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable e) {
		if(httpRequest.getTag().equals("get_facebook_feed")) {
			Toast.makeText(this, "Could not load Facebook Info. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
			if(facebookContents == null) {
				facebookContents = (RelativeLayout)findViewById(R.id.facebook_contents);
			}
			facebookContents.setVisibility(View.GONE);
		}

	}

}
