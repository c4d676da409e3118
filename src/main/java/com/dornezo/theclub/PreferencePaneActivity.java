/*
 * Builds the settings screen for the current venue: four checkboxes mirror a list of
 * push-notification flags, and each saved favorite (a sale, an event or a tenant) gets a row with
 * a remove button. Checkbox clicks flip one entry in the shared mPushOptions list and write it at
 * once. Remove clicks change the shared mFavorites map, which is written only in onPause. Both
 * stores are keyed from mVenue, so onCreate must load it before any listener, pause or stop
 * callback runs. The screen also opens the sign-up screen and offers share and version-info menu
 * items.
 */
package com.dornezo.theclub;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torraro.mobile.eprizemobilesdk.EPZPromoLibrary;
import com.dornezo.theclub.data.Promo;
import com.dornezo.theclub.data.Tenant;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.PushOptionsHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PreferencePaneActivity extends SherlockActivity {
	private final EPZPromoLibrary mEZLibrary = EPZPromoLibrary.getInstance();
	
	private View mPersonalPrefLayout, mJoinOurEmailListLayout;
	private CheckBox mMallNewsToggleButton, mNewMallEventsToggleButton, mNewSaleAtFavoriteToggleButton, mNewEventAtFavoriteToggleButton;
	private Venue mVenue;
	/**
	 * Index 0 is mall news, 1 new mall events, 2 sales at a favorite, 3 events at a favorite,
	 * matching the checkbox listeners and the setChecked calls in onCreate.
	 */
	private ArrayList<Boolean> mPushOptions;
	/**
	 * Maps a favorite's id to its type name: "Sale" or "Event" (any case) marks a promo, and any
	 * other value is treated as a tenant id.
	 */
	private HashMap<Integer, String> mFavorites;
	/**
	 * Holds the same entries as mFavorites, ordered by the FavoriteHelper comparator; it is used
	 * only to build the display order.
	 */
	private TreeMap<Integer, String> mSortedFavorites; 
	private LinearLayout mFavoritesLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preference_pane);
		
		getSupportActionBar().setTitle("Settings");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mVenue = TheClubApplication.getCurrentVenue();
		
		mFavoritesLayout = (LinearLayout) findViewById(R.id.favorites);
		
		LinearLayout feedbackLayout = (LinearLayout) findViewById(R.id.feedback_preferences_layout);
		
		ImageView personalPreferenceIcon = (ImageView) findViewById(R.id.personal_preferences_icon);
		ImageView personalPreferenceIcon1 = (ImageView) findViewById(R.id.personal_preferences_icon1);
		// MULTIPLY tints both icons' drawables with the preferences colour.
		personalPreferenceIcon.getDrawable().setColorFilter(getResources().getColor(R.color.preferences_blue), PorterDuff.Mode.MULTIPLY);
		personalPreferenceIcon1.getDrawable().setColorFilter(getResources().getColor(R.color.preferences_blue), PorterDuff.Mode.MULTIPLY);
		feedbackLayout.setVisibility(View.GONE);
		mMallNewsToggleButton = (CheckBox) findViewById(R.id.mall_news_toggle_button);
		mNewMallEventsToggleButton = (CheckBox) findViewById(R.id.new_mall_events_toggle_button);
		mNewSaleAtFavoriteToggleButton = (CheckBox) findViewById(R.id.new_sale_at_favorite_toggle_button);
		mNewEventAtFavoriteToggleButton = (CheckBox) findViewById(R.id.new_event_at_favorite_toggle_button);
	
		mJoinOurEmailListLayout = findViewById(R.id.join_email_list_relative_layout);
		mPersonalPrefLayout = findViewById(R.id.personal_preferences_layout);
		
		mPersonalPrefLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boolean extra is true here and false from the join-email row, so the sign-up
				// screen can tell which row opened it.
				Intent i = new Intent(getApplicationContext(), SignupActivity.class).putExtra("from settings", true);
				startActivity(i);
			}
		});
		mMallNewsToggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Mall News Toggled", Toast.LENGTH_SHORT).show();
				// Each toggle persists the whole list right away, not only on pause.
				PushOptionsHelper.togglePushOption(mPushOptions, 0);
				PushOptionsHelper.writePushOptions(v.getContext(), mPushOptions, mVenue.getVenueId());
			}
			
		});
		mNewMallEventsToggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "New Mall Events Toggled", Toast.LENGTH_SHORT).show();
				PushOptionsHelper.togglePushOption(mPushOptions, 1);
				PushOptionsHelper.writePushOptions(v.getContext(), mPushOptions, mVenue.getVenueId());
			}
			
		});
		mNewSaleAtFavoriteToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "New Sales at Favorite Toggled", Toast.LENGTH_SHORT).show();
				PushOptionsHelper.togglePushOption(mPushOptions, 2);
				PushOptionsHelper.writePushOptions(v.getContext(), mPushOptions, mVenue.getVenueId());
			}
			
		});
		mNewEventAtFavoriteToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "New Event at Favorite Toggled", Toast.LENGTH_SHORT).show();
				PushOptionsHelper.togglePushOption(mPushOptions, 3);
				PushOptionsHelper.writePushOptions(v.getContext(), mPushOptions, mVenue.getVenueId());
			}
			
		});
		
		
		// The click listeners above read this field, but they fire only on user clicks after
		// onCreate returns, so it is assigned by then.
		mPushOptions = PushOptionsHelper.readPushOptions(this, mVenue.getVenueId());
		
		mMallNewsToggleButton.setChecked(mPushOptions.get(0));
		mNewMallEventsToggleButton.setChecked(mPushOptions.get(1));
		mNewSaleAtFavoriteToggleButton.setChecked(mPushOptions.get(2));
		mNewEventAtFavoriteToggleButton.setChecked(mPushOptions.get(3));
		
		
		//Setup Favorites
		// Read the existing favorites from the file
		mFavorites = FavoriteHelper.readFavorites(this.getApplicationContext(), mVenue.getId());

		// Display the favorites
		FavoriteHelper.ValueComparator bvc =  new FavoriteHelper.ValueComparator(mFavorites);

		mSortedFavorites = new TreeMap<Integer,String>(bvc);
		mSortedFavorites.putAll(mFavorites);

		// Snapshot of the sorted entries so rows can be read by index.
		ArrayList<Map.Entry<Integer, String>> list = new ArrayList<Map.Entry<Integer, String>>(mSortedFavorites.entrySet());
		
		// Walks from the last entry to the first; addView appends, so the last sorted entry ends
		// up at the top of the layout.
		for (int i = mFavorites.size() - 1; i >= 0; i--) {
			View b;
			
			final boolean isPromoType = list.get(i).getValue().equalsIgnoreCase("Sale") || list.get(i).getValue().equalsIgnoreCase("Event");
			String s = list.get(i).getValue();
			
			Tenant t = null;
			Promo p = null;
			if (isPromoType){
				// Promos are looked up by both id and type name; tenants by id alone.
				p = Promo.getPromoById(list.get(i).getKey(),list.get(i).getValue());
			} else {
				t = Tenant.getTenantById(list.get(i).getKey());
			}			
			
			b = View.inflate(getApplicationContext(), R.layout.settings_row_item_favorite, null);
			ImageView iv = (ImageView) b.findViewById(R.id.settings_row_favorite_icon);
			TextView tv = (TextView) b.findViewById(R.id.settings_row_item_favorite_title);
			Button removeButton = (Button) b.findViewById(R.id.settings_row_item_favorite_remove_button);
			
			if (isPromoType && p != null){
				tv.setText(p.getShortDescription());
				
				// A tenant id of 0 means no tenant, so no logo is requested and the icon keeps its
				// layout default.
				if (p.getTenantId() != 0){
					// Only tenant sales show a logo, taken from the promo's tenant
					t = Tenant.getTenantById(p.getTenantId());
					String url = t != null ? t.getIconUrl() : null;
		
					// Picasso throws on an empty path but accepts null and just shows the
					// placeholder, so blank URLs become null.
					if(url != null && url.trim().length() == 0){
						url = null;
					}
					Picasso.with(getApplicationContext()).load(url).placeholder(R.drawable.placeholder_img).error(R.drawable.placeholder_img).into(iv);
				}
			} else if (!isPromoType && t != null) {
				tv.setText(t.getName());
				String url = t.getIconUrl();
				
				if(url != null && url.trim().length() == 0){
					url = null;
				}
				Picasso.with(getApplicationContext()).load(url).placeholder(R.drawable.placeholder_img).error(R.drawable.placeholder_img).into(iv);
			} else {
				// TODO Handle no sale or tenant
				tv.setText("");
			}
			// Final copy so the anonymous remove listener can capture this row's view.
			final View b1 = b;
			// The id and type name captured here are what removeFavorite passes to the helper;
			// tenant rows use "Tenant" from the class's simple name.
			final Integer favoriteId = isPromoType ? Integer.valueOf(p.getId()) : t.getId();
			final String name = isPromoType ? s : Tenant.class.getSimpleName();
			removeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeFavorite(favoriteId, name, b1);					
				}
			});
			mFavoritesLayout.addView(b);
		}
		
		// If the user is already signed up for email, don't show option to join the mailing list
		if (TheClubApplication.hasSignedUpForEmailNotifications()) {
			mJoinOurEmailListLayout.setVisibility(View.GONE);
		} else {
			mJoinOurEmailListLayout.setVisibility(View.VISIBLE);
			mJoinOurEmailListLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), SignupActivity.class).putExtra("from settings", false);
					startActivity(i);
				}
				
			});
		}
		
		// Setup the Favorites header view
		setFavoritesHeader();		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){		
		// From Eclair on, the framework routes back presses to onBackPressed itself. Earlier
		// releases handle KEYCODE_BACK here, finishing only on the first press and ignoring key
		// repeats.
		if(TheClubApplication.isEclairOrGreater()){
			return super.onKeyDown(keyCode, event);
		} else{
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				if(event.getRepeatCount() == 0){
					onBackPressed();
				}
				return super.onKeyDown(keyCode, event);
			}

			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onBackPressed(){
		// finish() leads to onPause and onStop, which write the favorites and push options.
		finish();
	}
	
	/**
	 * Updates the in-memory map through the helper, drops the row and rechecks the header; storage
	 * is updated later in onPause.
	 */
	private void removeFavorite(Integer id, String name, View v){
		Toast.makeText(getApplicationContext(), name + " removed from Favorites", Toast.LENGTH_SHORT).show();
		
		FavoriteHelper.toggleFavorites(mFavorites, id, name);
		mFavoritesLayout.removeView(v);
		setFavoritesHeader();
	}
	
	/**
	 * The header shows only while the map has at least one entry.
	 */
	private void setFavoritesHeader() {
		TextView favoritesHeader = (TextView) findViewById(R.id.favorites_header);
		if (mFavorites.size() > 0) {
			favoritesHeader.setVisibility(View.VISIBLE);
		} else {
			favoritesHeader.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Favorites are keyed by mVenue.getId(), while push options use mVenue.getVenueId().
		FavoriteHelper.writeFavorites(this.getApplicationContext(), mFavorites, mVenue.getId());
		
		// Make sure the final updates are saved to push options on pause ... just in case.
		PushOptionsHelper.writePushOptions(getApplicationContext(), mPushOptions, mVenue.getVenueId());
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Writes push options again on stop, so the latest flags are saved even if onPause already
		// ran.
		PushOptionsHelper.writePushOptions(getApplicationContext(), mPushOptions, mVenue.getVenueId());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.preference_pane, menu);

		menu.findItem(R.id.shareMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Plain-text share intent; the chooser lets the user pick the target app each
				// time.
				Intent i=new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
				i.putExtra(android.content.Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
				startActivity(Intent.createChooser(i,"Share with..."));
				return true;
			}
		});
		// Opens the version-info screen.
		menu.findItem(R.id.versionInfoMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				startActivity(new Intent(getApplicationContext(), VersionInfo.class));
				return true;
			}
		});
		return true;
	};
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
		    case android.R.id.home:
		        finish();
		        handled = true;
		        break;
        }	
        
        // Only the home/up item is consumed here; any other item goes to the superclass.
        handled = handled || super.onOptionsItemSelected(item);
        return handled;
    }
}
