/*
 * Shows one promotion of the current venue, looked up by the id in the launching intent first
 * among sales and then among events, and clears its new flag. onCreate fills in the title, long
 * description and date range. onStart opens a Flurry session and logs the view, and onStop closes
 * it. Favorites for the venue are loaded into mFavorites in onResume, toggled and written from the
 * favorite menu item, and written again in onPause. The calendar item either opens the system
 * insert screen (Ice Cream Sandwich and later) or writes an all-day event and a reminder into the
 * first selected calendar.
 */
package com.dornezo.theclub;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dornezo.theclub.data.Event;
import com.dornezo.theclub.data.Promo;
import com.dornezo.theclub.data.Sale;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.FavoriteHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class PromoDetailActivity extends SherlockActivity {
	private final static String TAG = PromoDetailActivity.class.getSimpleName();
	private static final boolean IGNORE_PROMO_IMAGE = true;

	private ImageView mPromoImageView;
	private boolean mMapBoxClicked;
	private Venue mVenue;
	/**
	 * Set only to "Sale" or "Event" in onCreate; it picks the action bar header, the Flurry event
	 * names and the type passed to toggleFavorites.
	 */
	private String mPromoType;
	private Promo mPromo;
	/**
	 * Favorites of the current venue, keyed by promo id; replaced on each onResume and written
	 * back on pause and after each toggle.
	 */
	private HashMap<Integer,String> mFavorites;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mVenue = TheClubApplication.getCurrentVenue();

		//get the promo id from the extra data sent when the list item is clicked
        Intent myIntent = getIntent();
        // The key must match the extra the list screen puts on its intent.
        String promo_id = myIntent.getStringExtra("torraro_promotion_id");

		//find the promo in the data object store: a sale, otherwise an event
		mPromo = Sale.getSaleById(promo_id);
		mPromoType = "Sale";
		if (mPromo == null)  {
			mPromo = Event.getEventById(promo_id);
			mPromoType = "Event";
		}
		// Viewing the detail clears the new flag; updatePromo is called after the change so it
		// acts on the cleared value.
		mPromo.setNewPromoStatus(false);
		mPromo.updatePromo();

		String header = getPageHeader(mPromoType);

		setContentView(R.layout.eventdetail);
		ActionBar ab = getSupportActionBar();
		// With mPromoType limited to the two known values, the header is "Sale" or "Event" and the
		// venue-name fallback applies only to a null header.
		ab.setTitle(header!=null ? header : String.format("At %s", mVenue.getName()) );
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// createFromAsset throws if a font file is missing from assets, so these names must match
		// the bundled files.
		Typeface roboto = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		Typeface robotoCondensed = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
		Typeface roboto_i = Typeface.createFromAsset(getAssets(), "Roboto-Italic.ttf");

		TextView title = (TextView)findViewById(R.id.title);
		// The short description is parsed as HTML, so markup in the data shows as styled text
		// rather than raw tags.
		title.setText(Html.fromHtml(mPromo.getShortDescription()));
		title.setTypeface(robotoCondensed);

		mPromoImageView = (ImageView)findViewById(R.id.logo);
		setPromoIcon();

		String saleinfo = mPromo.getLongDescription();
		// A null or empty long description hides the whole infobox instead of leaving an empty
		// block; otherwise links in it become tappable through LinkMovementMethod.
		if (saleinfo != null && saleinfo.length() > 0) {
			TextView info = (TextView)findViewById(R.id.info);
			info.setText(Html.fromHtml(saleinfo));
			info.setTypeface(roboto);
			info.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			View view = findViewById(R.id.infobox);
			view.setVisibility(View.GONE);
		}

		// Empty defaults keep the format string valid when a date is missing. For example, a promo
		// with only an end date shows two spaces, then "- ", then the end month and day.
		String st_month = "";
		String st_day = "";
		String end_month = "";
		String end_day = "";
		if (mPromo.getStartDate() != null) {
			st_month = DateUtils.getMonthForDeals(mPromo.getStartDate());
			st_day = DateUtils.getDayForDeals(mPromo.getStartDate());
		}
		if (mPromo.getEndDate() != null) {
			end_month = DateUtils.getMonthForDeals(mPromo.getEndDate());
			end_day = DateUtils.getDayForDeals(mPromo.getEndDate());
		}
		TextView dates = (TextView)findViewById(R.id.dates);
		dates.setText(String.format("%s %s - %s %s", st_month, st_day, end_month, end_day));
		dates.setTypeface(roboto_i);

		//There is no map needed here...just hide it.
		View mapbox = findViewById(R.id.mapbox);
		mapbox.setVisibility(View.GONE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.setReportLocation(true);
		// Each session opened here is closed by onEndSession in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_config_id));

		// The same two keys, title and mall, are sent with the calendar and favorite events too.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("title", mPromo.getShortDescription());
		articleParams.put("mall", mVenue.getName());

		if (mPromoType.equalsIgnoreCase("Sale")) {
			FlurryAgent.logEvent("sale", articleParams);
		} else if (mPromoType.equalsIgnoreCase("Event")) {
			FlurryAgent.logEvent("event", articleParams);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mMapBoxClicked = false;
		// The map is reloaded from storage on every resume, so it matches what onPause or the
		// favorite item last wrote.
		mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getId());
	}

	// implementation of android 1.5 version of KeyEvent.KEYCODE_BACK (onKeyDown)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only before Eclair is back dispatched here. Newer releases call onBackPressed
		// themselves, and checking repeat count 0 ignores the auto-repeat from a held key.
		if ( !TheClubApplication.isEclairOrGreater() ) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private String getPageHeader(String promoType) {
		// Lowercasing makes the match case-insensitive. "EVENT" gives "Event", and any other type
		// gives null.
		return promoType.toLowerCase().equals("sale") ? "Sale" : promoType.toLowerCase().equals("event") ? "Event" : null;
	}

	private void setPromoIcon() {
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Writing on pause keeps favorite changes if the activity is not resumed again.
		FavoriteHelper.writeFavorites(getApplicationContext(), mFavorites, mVenue.getId());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Ends the Flurry session opened in onStart.
		FlurryAgent.onEndSession(this);
	}

	@Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	      getSupportMenuInflater().inflate(R.menu.venue_detail, menu);
	      
	      // The calendar item logs the add under the promo type, then takes one of two insert
	      // paths depending on the platform version.
	      MenuItem calItem = menu.findItem(R.id.calendarMenuItem);
	      calItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("title", mPromo.getShortDescription());
				articleParams.put("mall", mVenue.getName());

				if (mPromoType.equalsIgnoreCase("Sale")) {
					FlurryAgent.logEvent("sale_add to calendar", articleParams, true);
				} else {
					FlurryAgent.logEvent("event_add to calendar", articleParams, true);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					saveCalendarEventICS();
		        } else {
		        	//uses the first selected calendar
		        	// when calid = 0, no calendar is selected
		        	int calId = getCalendar_ID();
		        	// A zero id means no selected calendar with a name was found, and nothing is
		        	// inserted.
		        	if (calId != 0) {
		        		saveCalendarEvent(calId); 
		        	}
		        }

				return true;
			}
		  });
	      
	      MenuItem shareItem = menu.findItem(R.id.shareMenuItem);
	      shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Any app that accepts plain text can receive the share, picked by the user
				// through the chooser.
				Intent i= new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");

				// Add data to the intent, the receiving app will decide what to do with it.
				i.putExtra(Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));

				String facebookUrl = "http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2";

				String text =  "Check it out on Facebook!!: " + facebookUrl;

				i.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(i, "Share with..."));
				return true;
			}
		  });

	   //launch the preference pane screen
	   MenuItem prefItem = menu.findItem(R.id.preferencesMenuItem);
	   prefItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	         @Override
	         public boolean onMenuItemClick(MenuItem item) {
	             Intent intent = new Intent(getApplicationContext(), PreferencePaneActivity.class);
	             startActivity(intent);
	             return true;
	         }
	   });
	   
	   MenuItem favItem = menu.findItem(R.id.favoritessMenuItem);
	   // The icon and title are set from the stored state before the listener is attached, so the
	   // item opens in the right state.
	   favItem = handleFavoriteIconInMenu(favItem);
	   favItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	         @Override
	         public boolean onMenuItemClick(MenuItem item) {
	        	Map<String, String> articleParams = new HashMap<String, String>();
	     		articleParams.put("title", mPromo.getShortDescription());
	     		articleParams.put("mall", mVenue.getName());
	        	 
	             // The state is read before the toggle, so a promo already marked favorite shows
	             // the removal toast and the plain icon. After that, the toggle and an immediate
	             // write keep storage in step.
	             if (FavoriteHelper.isFavorite(mFavorites, Integer.valueOf(mPromo.getId()))) {
	     		   Toast.makeText(getApplicationContext(), mPromo.getShortDescription() + " removed from Favorites",
	     				   Toast.LENGTH_SHORT).show();
	     		   item.setIcon(R.drawable.fav_icon);
	     		   item.setTitle("Add Favorite");

	     		   if (mPromoType.equalsIgnoreCase("Sale")) {
	     			  FlurryAgent.logEvent(mVenue.getName() + "unfavorite sale", articleParams, true);
	     		   } else {
	     			  FlurryAgent.logEvent(mVenue.getName() + "unfavorite event", articleParams, true);
	     		   }
	     	   } else {
	     		   Toast.makeText(getApplicationContext(), mPromo.getShortDescription() + " added to Favorites",
	     				   Toast.LENGTH_SHORT).show();
	     		   item.setIcon(R.drawable.fav_icon_red);
	     		   item.setTitle("Remove Favorite");
	     		   
	     		   if (mPromoType.equalsIgnoreCase("Sale")) {
	      			  FlurryAgent.logEvent(mVenue.getName() + "favorite sale", articleParams, true);
	      		   } else {
	      			  FlurryAgent.logEvent(mVenue.getName() + "favorite event", articleParams, true);
	      		   }
	     	   }

	     	   FavoriteHelper.toggleFavorites(mFavorites, Integer.valueOf(mPromo.getId()), mPromoType);
	     	   FavoriteHelper.writeFavorites(getApplicationContext(), mFavorites, mVenue.getId());
	             
	             return true;
	         }
	   });
	      
	   return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // The up arrow in the action bar just closes this screen rather than starting a parent
	        // activity.
	        finish();
	    	return true;
	    default:
	    	return super.onOptionsItemSelected(item);
	    }
	}

  /**
   * The calendar app shows an editable draft, and nothing is saved unless the user confirms there.
   */
  @TargetApi(14)
  private void saveCalendarEventICS() {

	  // The calendar reads the dates as millis. A promo without a start or end date leaves that
	  // extra out, and the calendar app picks its own.
	  Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")
		    .putExtra(Events.ALL_DAY, true)
		    .putExtra(Events.TITLE, mPromo.getShortDescription())
		    .putExtra(Events.DESCRIPTION, mPromo.getLongDescription())
		    .putExtra(Events.EVENT_LOCATION, mPromo.getLocation())
		    .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
		    .putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE)
		    .putExtra(Events.ALLOWED_REMINDERS, "METHOD_DEFAULT")
		    .putExtra(Intent.EXTRA_EMAIL, "");
	  if (mPromo.getStartDate() != null)
		  intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DateUtils.getCalDate(mPromo.getStartDate()));
	  if (mPromo.getEndDate() != null)
		  intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, DateUtils.getCalDate(mPromo.getEndDate()));
	 startActivity(intent);

  }

  //get Id of selected calendar
  private int getCalendar_ID() {

	// Stays 0, the caller's "none" value, when the query returns no usable row.
	int calid = 0;
	int selected = 1;

	String projection[] = {"_id", "name"};
	String path = "calendars";
	// Only calendars whose selected column is 1 are considered.
	String selection = "selected=" + selected;

	Cursor cursor = getCalendarCursor(projection, selection, path);

	// Use the cursor to step through the returned records
	if (cursor != null && cursor.moveToFirst()) {

		int nameColumn = cursor.getColumnIndex("name");
		int idColumn = cursor.getColumnIndex("_id");

		do {
			String calendarName = cursor.getString(nameColumn);
			String calendarId = cursor.getString(idColumn);

			// The first row with a non-null name wins, and its _id string is parsed as the id.
			if (calendarName != null) {
                calid = Integer.parseInt(calendarId);
                break;
			}

		} while (cursor.moveToNext());
	}

	return calid;
  }

  // add to calendar methods
  @TargetApi(8)
  private void saveCalendarEvent(int calid) {
      //get the start date as a calendar
      //time zone is set to UTC. We aren't displaying time as part of event...only grabbing days. 
      //A promo without a start date starts today, and one without an end date ends on its start.
      Calendar start_cal = Calendar.getInstance();
      // Without a start date the calendar keeps the current moment, so the event starts today.
      if (mPromo.getStartDate() != null)
          start_cal.setTime(mPromo.getStartDate());
      // Hour, minute and second are zeroed so only the day carries meaning.
      start_cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      start_cal.set(Calendar.HOUR, 0);
      start_cal.set(Calendar.MINUTE, 0);
      start_cal.set(Calendar.SECOND, 0);
      DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
      df2.format(start_cal.getTime());
      
      //get the end date as a calendar
      Calendar end_cal = Calendar.getInstance();
      // A missing end date falls back to the start, giving a single-day event.
      end_cal.setTime(mPromo.getEndDate() != null ? mPromo.getEndDate() : start_cal.getTime());
      end_cal.set(Calendar.HOUR, 0);
      end_cal.set(Calendar.MINUTE, 0);
      end_cal.set(Calendar.SECOND, 0);
      end_cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      df2.format(end_cal.getTime());

      //build the calendar content values
      ContentValues cv = new ContentValues() ;
      // Column names of the legacy calendar provider's events table.
      cv.put("calendar_id", calid);
      cv.put("title", mPromo.getShortDescription());
      cv.put("description", mPromo.getLongDescription());
      cv.put("dtstart", start_cal.getTimeInMillis());
      cv.put("dtend",   end_cal.getTimeInMillis());
      cv.put("allDay", 1);
      cv.put("eventStatus", 1);
      cv.put("visibility", 1);
      cv.put("transparency", 0);
      // hasAlarm is set because a reminder row is added below for the new event.
      cv.put("hasAlarm", 1);
      
      //now save the calendar, and get the event id, so we can add an alarm
      try {
          Uri newEvent;
          // Froyo and later use the com.android.calendar authority; older releases use plain
          // calendar.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
                 newEvent = getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), cv) ;
          }else{
                 newEvent = getContentResolver().insert(Uri.parse("content://calendar/events"), cv) ;
          }
          // The returned uri ends with the new event's id. For example, .../events/42 gives 42,
          // which links a 15-minute reminder to that event.
          if (newEvent != null) {
               long id = Long.parseLong(newEvent.getLastPathSegment());
               ContentValues values = new ContentValues();
               values.put("event_id", id);
               values.put("method", 1 /*Reminders.METHOD_ALERT*/);
               values.put("minutes", 15); 
               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
                       getContentResolver().insert( Uri.parse("content://com.android.calendar/reminders"), values);
               }else{
                       getContentResolver().insert( Uri.parse("content://calendar/reminders"), values);
               }
          } 
      } catch (Exception e) {
         //nothing to do here
      }
      
  }




  /* Helper Funcs */
  private MenuItem handleFavoriteIconInMenu(MenuItem favItem) {
	  // The menu can be built before onResume has loaded the map, so it is read here when still
	  // null.
	  if (mFavorites == null) {
		  mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getId());
	  }

	  if (FavoriteHelper.isFavorite(mFavorites, Integer.valueOf(mPromo.getId()))) {
		  favItem.setIcon(R.drawable.fav_icon_red);
		  favItem.setTitle("Remove Favorite");
	   } else {
		  favItem.setIcon(R.drawable.fav_icon);
		  favItem.setTitle("Add Favorite");
	   }
	  
	  return favItem;
  }

  //tries the old calendar provider first, then the newer one
  private Cursor getCalendarCursor(String[] projection, String selection, String path) {

	// A query against an unknown authority throws IllegalArgumentException, which leaves cursor
	// null and triggers the second attempt.
	String calendarUriBase = "content://calendar/";
	Uri calendars = Uri.parse(calendarUriBase + path);

	Cursor cursor = null;
	try{
	  cursor = managedQuery(
		  calendars,
		  projection,
		  selection,
		  null,
		  null);
	} catch (IllegalArgumentException e) {

	}

	if (cursor == null)
	{
	  // This fallback runs only if the first authority gave no cursor. managedQuery ties the
	  // returned cursor to this activity's lifecycle.
	  calendarUriBase = "content://com.android.calendar/";
	  calendars = Uri.parse(calendarUriBase + path);

	  try{
		cursor = managedQuery(
			calendars,
			projection,
			selection,
			null,
			null);
	  } catch (IllegalArgumentException e) {

	  }

	}

	return cursor;
  }

}
