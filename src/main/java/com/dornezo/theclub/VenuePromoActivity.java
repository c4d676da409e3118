/*
 * Lists a venue's sales or events, chosen by an intent extra, with a block of the user's favorites
 * of that type shown above the ordinary rows. The rows come from a cursor built from a promo list;
 * action bar list navigation swaps in cursors ordered by name, start date or end date, and a
 * search box filters the current adapter by tenant name. Favorites are read from storage in
 * onResume and written back in onPause. sortFavorites rebuilds the ordered favorites map whenever
 * the adapter gets a new cursor, and the adapter offsets its count and positions by that map's
 * size. A click opens the detail activity with the promo's id.
 */
package com.dornezo.theclub;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.flurry.android.FlurryAgent;
import com.dornezo.theclub.data.Event;
import com.dornezo.theclub.data.Promo;
import com.dornezo.theclub.data.Sale;
import com.dornezo.theclub.data.Tenant;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.util.DatabaseHelper;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.widget.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 *	Description: List-based promotion browser
 *
 */
public class VenuePromoActivity extends SherlockListActivity {
	
    @SuppressWarnings("unused")
	private static final String TAG = VenuePromoActivity.class.getSimpleName();

	// Adapter and layout stuff
    private DealAdapter mDealAdapter = null;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    
    // For favorites
    private HashMap<Integer, String> mFavorites = new HashMap<Integer, String>();
    /**
     * Favorites of this screen's type, ordered by FavoriteHelper.ValueComparator; its size is the
     * number of leading favorite rows that the adapter adds to the list.
     */
    private TreeMap<Integer, String> mSortedFavorites;

    // Data Source stuff
	private String mPromoType;
	/**
	 * Name order is the venue's own list; the two date-ordered lists are fetched once in onCreate,
	 * and the navigation callback builds a cursor from whichever one is selected.
	 */
	private List<? extends Promo> mPromos;
	private List<? extends Promo> mPromosByStartDate;
	private List<? extends Promo> mPromosByEndDate;

	private Intent mIntent;
	
	// Guards against handling repeated list item clicks
	private boolean mListItemClicked;
	
	// data
	private Venue mVenue;
	private SearchView mSearchView;
	/**
	 * Query text of the last search run; the search runnable compares the box against it so that
	 * an unchanged query is not filtered again.
	 */
	private String mLastSearchText;
	private Handler mSearchHandler;
	/**
	 * The navigation callback looks labels up by item position, so this order is also the
	 * dropdown's order.
	 */
	String[] sortActions = {"Name", "Start Date", "End Date"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	mVenue = TheClubApplication.getCurrentVenue();

    	// Data setup
    	mPromoType = this.getIntent().getStringExtra("torraro_promotion_type");
    	String title = "";

    	// Get promos depending on intent
    	if(mPromoType.equalsIgnoreCase("Sale")) {
    		mPromoType = "Sale";
    		mPromos = mVenue.getSales();
    		title = "Sales";
    	} else if(mPromoType.equalsIgnoreCase("Event")) {
    		mPromoType = "Event";
    		mPromos = mVenue.getEvents();
    		title = "Events";
    	}
    	
    	// Built for the venue id and type once; searches and focus resets do not refresh these two
    	// lists.
    	mPromosByStartDate = Promo.getPromoByStartDate(mVenue.getId(), mPromoType);
    	mPromosByEndDate = Promo.getPromoByEndDate(mVenue.getId(), mPromoType);
    	
		// Resource Setup
		setContentView(R.layout.listview);
    	getSupportActionBar().setTitle(title);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
    	// Adapter-specific
        mLayoutInflater = getLayoutInflater();
        mListView = getListView();
        // The constructor runs sortFavorites while mFavorites is still the empty field
        // initializer, so no favorites block appears until onResume loads the stored ones.
        mDealAdapter = new DealAdapter(DatabaseHelper.getGenericCursor(mPromos));
        mListView.setAdapter(mDealAdapter);
        
        ArrayAdapter<String> list = new ArrayAdapter<String>(
			getSupportActionBar().getThemedContext(),
			R.layout.sherlock_spinner_item , sortActions);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Each choice builds a new adapter rather than swapping the cursor, and that constructor
		// re-sorts the favorites against the new cursor.
		getSupportActionBar().setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
	
	         public boolean onNavigationItemSelected(int itemPosition, long itemId) {
	         
	            boolean result = false;
	            if(sortActions[itemPosition].equalsIgnoreCase("Name")) {
	            	mDealAdapter = new DealAdapter(DatabaseHelper.getGenericCursor(mPromos));
	        		mListView.setAdapter(mDealAdapter);
		         	mDealAdapter.notifyDataSetChanged();
		         	result = true;
	            } else if(sortActions[itemPosition].equalsIgnoreCase("Start Date")) {
	            	mDealAdapter = new DealAdapter(DatabaseHelper.getGenericCursor(mPromosByStartDate));
	        		mListView.setAdapter(mDealAdapter);
		         	mDealAdapter.notifyDataSetChanged();
		         	result = true;
	            } else if(sortActions[itemPosition].equalsIgnoreCase("End Date")) {
	            	mDealAdapter = new DealAdapter(DatabaseHelper.getGenericCursor(mPromosByEndDate));
	        		mListView.setAdapter(mDealAdapter);
		         	mDealAdapter.notifyDataSetChanged();
		         	result = true;
	            }
	             
	            return result;
	         }
	      });
		
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		getSupportActionBar().setSelectedNavigationItem(0);
										
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_config_id));
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("mall", mVenue.getName());
		// The event name depends on the list type; any other type logs nothing.
		if (mPromoType.equalsIgnoreCase("Sale")) {
		    // log article
		    FlurryAgent.logEvent("sales", articleParams);
		}
		else if (mPromoType.equalsIgnoreCase("Event")) {
		    // log event
		    FlurryAgent.logEvent("events", articleParams);
		}
	}

	@Override
	protected void onResume() {
	   	super.onResume();
	   	// Reset on return so that a row can be opened again after the guard was set by a click.
	   	mListItemClicked = false;
	   	mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getId());
	   	// Favorites are reloaded and re-sorted against the current cursor; invalidating and then
	   	// notifying makes the list rebuild every row, so the headers follow the new favorites
	   	// count.
	   	sortFavorites(mDealAdapter.getCursor());
    	
    	// Refresh the list to update the favorites headers
    	mDealAdapter.notifyDataSetInvalidated();
    	mDealAdapter.notifyDataSetChanged();
	}

	/** Keeps the favorites of this list's type that are rows of the list, for each new cursor. */
	private void sortFavorites(Cursor list) {
	   	// The comparator is given the full favorites map, so entries sort by what it derives from
	   	// that map rather than by key.
	   	FavoriteHelper.ValueComparator bvc =  new FavoriteHelper.ValueComparator(mFavorites);
	   	mSortedFavorites = new TreeMap<Integer,String>(bvc);
	   	mSortedFavorites.putAll(mFavorites);
	   	
	   	// Remove any favorites for the wrong list
	   	Iterator<Map.Entry<Integer, String>> iterator = mSortedFavorites.entrySet().iterator();
    	while (iterator.hasNext()) {
    	    Map.Entry<Integer,String> entry = iterator.next();
    	    // Values are type names, so for example {12:"Sale", 30:"Event"} on a Sale list leaves
    	    // only 12.
    	    if (!entry.getValue().equalsIgnoreCase(mPromoType)) {
    	    	iterator.remove();
    	    }
    	}
    	FavoriteHelper.keepListed(mSortedFavorites, list);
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
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);

	    // Blocks double taps from starting several detail screens until onResume clears the flag.
	    if (!mListItemClicked) {
	    	mListItemClicked = true;
	        if (mSortedFavorites.size() > 0) {
	        	// Figure out if it was a favorite item
				if (position < mSortedFavorites.size()) {
					List<Map.Entry<Integer,String>> list = new ArrayList<Map.Entry<Integer, String>>(mSortedFavorites.entrySet());
					id = list.get(mSortedFavorites.size() - position - 1).getKey().intValue();
					
					View newIndicatorView = v.findViewById(R.id.new_event_indicator);
					newIndicatorView.setVisibility(View.GONE);
				} else {
					// Determine the correct view row regardless of fav header position
					id  = l.getItemIdAtPosition(position - mSortedFavorites.size());
	
					View newIndicatorView = v.findViewById(R.id.new_event_indicator);
					newIndicatorView.setVisibility(View.GONE);
				}
	        }
	    
	    	mIntent = new Intent(VenuePromoActivity.this, PromoDetailActivity.class);
	    	// The detail screen receives the id as a string extra.
	    	mIntent.putExtra("torraro_promotion_id", Long.toString(id));
	    	startActivity(mIntent);
	    }
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Writes the full map of all types, not the filtered sorted copy, pairing with the read in
    	// onResume.
    	FavoriteHelper.writeFavorites(getApplicationContext(), mFavorites, mVenue.getId());
    }

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.global, menu);
		final Menu menuHandle = menu;
		
		// These two items are hidden on this screen, although a share listener is still attached
		// below.
		menuHandle.findItem(R.id.favoritessMenuItem).setVisible(false);
		menuHandle.findItem(R.id.shareMenuItem).setVisible(false);
		
		mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();		
		mSearchHandler = new Handler();
		
		final Runnable searchRunnable = new Runnable(){
            @Override
            public void run() {
                // Runs only when the box text differs from the last search, so a repeated submit
                // or the delayed run after an unchanged edit does nothing.
                if(mSearchView != null && mSearchView.getQuery().toString().compareTo(mLastSearchText) != 0) {
                    runSearch(mSearchView.getQuery());
                }
            }
        };
        
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {	
			@Override
			public boolean onQueryTextSubmit(String queryText) {
				// Submit searches at once; returning false leaves the SearchView's own submit
				// handling in place.
				mSearchHandler.post(searchRunnable);
				
				return false;
			}
					
			@Override
			public boolean onQueryTextChange(String newText) {
				// Each keystroke cancels the pending run and reschedules it 1000 ms later, so
				// typing quickly triggers a single search after the user pauses for one second.
				mSearchHandler.removeCallbacks(searchRunnable);
				mSearchHandler.postDelayed(searchRunnable, 1000L);
					
				return false;
			}
		});
		
		// Show the list again when focused with a query; collapse the search and
		// restore the full list when the query is cleared
		mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Because && binds tighter than ||, the reset branch runs when focus is lost with
				// an empty box, or when focus is gained with an empty box after a non-empty
				// search.
				if(hasFocus && mSearchView.getQuery().length() > 0) {
					mListView.setVisibility(View.VISIBLE);
				} else if(!hasFocus && mSearchView.getQuery().length() == 0
						|| (hasFocus && mSearchView.getQuery().length() == 0 && mLastSearchText.length() > 0)) {
					menuHandle.findItem(R.id.search).collapseActionView();
					
					mLastSearchText = "";
					
					// The reset rebuilds a name-ordered adapter from the venue's list, dropping
					// both the filter and any date order.
					if(mPromoType.toLowerCase().equals("sale")) {
						mPromos = mVenue.getSales();
					} else if(mPromoType.toLowerCase().equals("event")) {
						mPromos = mVenue.getEvents();
					}
					
					mDealAdapter = new DealAdapter(DatabaseHelper.getGenericCursor(mPromos));
					mListView.setAdapter(mDealAdapter);
					mDealAdapter.notifyDataSetChanged();
				}
			}
		});

        // getQuery can be null.
        if(mSearchView.getQuery() != null) {
		    // Seeds the comparison text used by the search runnable before any search has run.
		    mLastSearchText = mSearchView.getQuery().toString();
	    }
	    
	    // Place menu interaction code here
		menu.findItem(R.id.shareMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {			 
			@Override
			public boolean onMenuItemClick(MenuItem item) {
			     Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			     intent.setType("text/plain");
			     intent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
			     intent.putExtra(android.content.Intent.EXTRA_TEXT, "Check it out on Facebook!!: " + "http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
			     startActivity(Intent.createChooser(intent, "Share with..."));
			     return true;
			}
		});
		
		menu.findItem(R.id.preferencesMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {			 
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(VenuePromoActivity.this, PreferencePaneActivity.class);
				startActivity(i);
				return true;
			}
		});
		
	    return true;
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
	
	private void runSearch(CharSequence constraint) {
		// Filters whichever adapter is showing; the CursorAdapter filter calls
		// runQueryOnBackgroundThread off the UI thread and then changeCursor, which reaches the
		// swapCursor override.
		CursorAdapter currentAdapter = (CursorAdapter)mListView.getAdapter();
		
		if(constraint != null && currentAdapter != null) {
			Filter filter = currentAdapter.getFilter();
			filter.filter(constraint.toString(), new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
				}
		    });
			// Recorded as soon as filtering starts, not when it completes.
			mLastSearchText = constraint.toString();
		} else {
			mLastSearchText = "";
		}
	}
	
    private class DealAdapter extends CursorAdapter implements Filterable {
    	
    	/**
    	 * Set by getView just before super.getView calls bindView, telling bindView whether the
    	 * row it is binding belongs to the favorites block.
    	 */
    	private Boolean mIsFavorite = false;
    	
		/**
		 * Constructor
		 * @param c
		 */
		public DealAdapter(Cursor c) {
			super(getApplicationContext(), c);
			sortFavorites(c);
		}

		/** A search's hits come in a new cursor, and the favorites block follows them. */
		@Override
		public Cursor swapCursor(Cursor newCursor) {
			// Sorting before super.swapCursor means that when observers are notified, getCount
			// already sees favorites that match the new cursor.
			sortFavorites(newCursor);
			return super.swapCursor(newCursor);
		}
		
		@Override
		public int getCount() {
			if(mSortedFavorites != null) {
				// Favorites are shown in the block in addition to their own cursor rows: 10 rows
				// plus 2 favorites gives 12 list positions.
				return getCursor().getCount() + mSortedFavorites.size();
			}
			
			return getCursor().getCount();
		}	
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View view = null;
	    	
	    	// With 2 favorites, positions 0 and 1 are bound in favorite mode on cursor rows 0 and
	    	// 1, and position 2 binds cursor row 0; position 0 is always flagged, but bindView
	    	// ignores the flag when there are no favorites.
	    	if(position < mSortedFavorites.size() || position == 0) {
	    		mIsFavorite = true;
	    		view = super.getView(position, convertView, parent);
	    	} else {
	    		mIsFavorite = false;
	    		view = super.getView(position - mSortedFavorites.size(), convertView, parent);
	    	}
	    	
	        return view;
		}
	    
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = mLayoutInflater.inflate(R.layout.listview_short_row, parent, false);
	    	
	    	// ViewHolder Pattern
	    	ViewHolder holder = new ViewHolder();
	    	// Four typefaces are loaded from assets for each new row view; the holder keeps the
	    	// child views so that bindView needs no lookups.
	    	Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
	    	Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
	        Typeface typefaceLightItalic = Typeface.createFromAsset(getAssets(), "Roboto-LightItalic.ttf");
	        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
	    	
	        holder.header = (TextView) v.findViewById(R.id.header);
	        holder.header.setTypeface(typefaceRegular);
	    	holder.name = (TextView) v.findViewById(R.id.title);
	    	holder.name.setTypeface(typefaceLight);
			holder.summary = (TextView) v.findViewById(R.id.subtitle);
			holder.summary.setTypeface(typefaceLightItalic);
			holder.startDate = (TextView) v.findViewById(R.id.start_date);
			holder.startDate.setTypeface(typefaceLight);
			holder.endDate = (TextView) v.findViewById(R.id.end_date);
			holder.endDate.setTypeface(typefaceLight);
			holder.newPromo = (ImageView) v.findViewById(R.id.new_event_indicator);
		    holder.newPromo.setVisibility(View.INVISIBLE);
	        v.setTag(holder);
	        return v;		
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Get the box, and then the views that will get data bindings
			Promo tmpPromo;
			ViewHolder holder = (ViewHolder) view.getTag();
			// Recycled views may still show the indicator from an earlier row, so it is hidden
			// before deciding again.
			holder.newPromo.setVisibility(View.INVISIBLE);
			
			
			int favoritesCount = mSortedFavorites.size();
			// getView has already moved the cursor, so this is the list index for favorite rows
			// and the shifted index for the others.
			int position = cursor.getPosition();
			
			if(favoritesCount > 0) {
				if(isFavoriteHeader(position)) {
					addHeader(holder, "Favorites");
				}
				
				if(position < favoritesCount && mIsFavorite) {
					List<Map.Entry<Integer,String>> list = new ArrayList<Map.Entry<Integer, String>>(mSortedFavorites.entrySet());
					// Same reversed lookup as the click handler: with 3 favorites, position 1
					// reads entry 1 and position 0 reads entry 2.
					tmpPromo = Promo.getPromoById(list.get(favoritesCount - position - 1).getKey(), mPromoType);
					
					// A recycled view may still carry a visible header, which only position 0 of
					// the block keeps.
					if(wasHeader(holder) && position != 0) {
						hideHeader(holder);
					}
				} else {
					// Column 0 of the cursor is taken as the promo id.
					tmpPromo = Promo.getPromoById(cursor.getInt(0), mPromoType);
				
					// Non-favorite position 0 is the first ordinary row, for example list position
					// 2 when there are 2 favorites, and it is headed with the type name.
					if(position == 0) {
						addHeader(holder, mPromoType);
					} else if(wasHeader(holder)) {
						hideHeader(holder);
					}
				}
			} else {
				// With no favorites, no row shows a header.
				hideHeader(holder);
				tmpPromo = Promo.getPromoById(cursor.getInt(0), mPromoType);
			}

			// Only show the "new" icon for new promos
		    if(tmpPromo.isNewPromo()) {
		    	holder.newPromo.setVisibility(View.VISIBLE);
		    }
			
			setListViewPromoRow(tmpPromo, holder);
		}
		
		private boolean isFavoriteHeader(int position) {
			return position == 0 && mIsFavorite;
		}
		
		private void addHeader(ViewHolder holder, String header) {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(header);
		}
		
		public boolean wasHeader(ViewHolder holder) {
			return holder.header.getVisibility() == View.VISIBLE;
		}
		
		private void hideHeader(ViewHolder holder) {
			holder.header.setVisibility(View.GONE);
		}
		
		/**
		 * Helper method for setting data in a ViewHolder
		 * @param promo
		 * @param holder
		 */
		private void setListViewPromoRow(Promo promo, ViewHolder holder) {
			// The short description may contain markup, so it is rendered as HTML.
			holder.name.setText(Html.fromHtml(promo.getShortDescription()));

			Date startDate = promo.getStartDate();
			Date endDate = promo.getEndDate();

			// Starting and ending date section
			String startDay = "";
			String endDay = "";
			String startMonth = "";
			String endMonth = "";

			if (startDate != null) {	
				startMonth = DateUtils.getMonthForDeals(startDate);
				startDay = DateUtils.getDayForDeals(startDate);			
			}

			// A missing date leaves just the separating space.
			holder.startDate.setText(startMonth + " " + startDay);

			if (endDate != null) {
				endMonth = DateUtils.getMonthForDeals(endDate);
				endDay = DateUtils.getDayForDeals(endDate);	
			}

			holder.endDate.setText(endMonth + " " + endDay);

			// Summary shows the tenant name, if any
			Tenant tenant = Tenant.getTenantById(promo.getTenantId());
			
			// A tenant id of 0, or an id with no tenant, leaves the summary empty; otherwise it
			// reads "@ name".
			if (promo.getTenantId() == 0 || tenant == null) {
				holder.summary.setText("");
			} else {
				String placeName = Tenant.getTenantById(promo.getTenantId()).getName();
				holder.summary.setText(String.format("@ %s", placeName));
			}
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			if(mPromoType.equalsIgnoreCase("Sale")) {
				return Sale.getCursor(Promo.getPromoByTenantName(TheClubApplication.getCurrentPropertyId(),
						constraint, mPromoType));
			} else if(mPromoType.equalsIgnoreCase("Event")) {
				return Event.getCursor(Promo.getPromoByTenantName(TheClubApplication.getCurrentPropertyId(),
						constraint, mPromoType));				
			}
			
			return null;
		}
    }
}
