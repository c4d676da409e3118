/*
 * Shows the current venue's tenants in a list, either food tenants alphabetically with a favorites
 * block on top, or all tenants under category headers picked from an action-bar drop-down. Two
 * flags, mAlphaSelected and mCategorySelected, pick the mode, and the inner cursor adapter reads
 * them to decide the row count, which rows are favorites and where headers go. Favorites are read
 * in onResume, filtered and ordered into mSortedFavorites each time a cursor is set, and written
 * back in onPause. A search view debounces typing and filters the current adapter by tenant name,
 * and a tapped row opens TenantDetailActivity with that tenant's id.
 */
package com.dornezo.theclub;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.actionbarsherlock.widget.SearchView;
import com.flurry.android.FlurryAgent;
import com.dornezo.theclub.data.Tenant;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.widget.ViewHolder;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class VenueDirectoryActivity extends SherlockListActivity {

	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	/**
	 * Adapter for the flat list over mTenants; in alpha mode its rows are the favorites block
	 * followed by the cursor rows.
	 */
	private AlphaPlaceAdapter mPlaceAdapter = null;
	/**
	 * Adapter over mTenantsByCategory; bindView compares row i with list element i - 1 to place
	 * headers, so its cursor must be built from that same list.
	 */
	private AlphaPlaceAdapter mPlaceAdapterWithCategories = null;
	private List<Tenant> mTenants;
	private List<Tenant> mTenantsByCategory;
	private Venue mVenue;
	/**
	 * Maps a favorite's id to its type string. It starts empty, so adapters built in onCreate show
	 * no favorites until onResume fills it.
	 */
	private HashMap<Integer, String> mFavorites = new HashMap<Integer, String>();
	/**
	 * Row r of the favorites block shows entry size - r - 1 of this map, so the block appears in
	 * reverse of its iteration order; onListItemClick uses the same index.
	 */
	private TreeMap<Integer, String> mSortedFavorites;
	private boolean mIsFoodDirectory;
	private Button mAlphaButton;
	private Button mCategoryButton;
	private Bitmap mDefaultLogo = null;
	/**
	 * When true, getCount adds the favorites count and getView offsets cursor rows past the
	 * favorites block.
	 */
	private boolean mAlphaSelected = false;
	/**
	 * When true, bindView draws category headers and ignores favorites.
	 */
	private boolean mCategorySelected = false;
	private Handler mSearchHandler;
	/**
	 * Last query given to runSearch; the search runnable does nothing while the query still equals
	 * it.
	 */
	private String mLastSearchText;
	private SearchView mSearchView;
	/**
	 * Set on the first row tap and cleared only in onResume, so a second tap before returning does
	 * not open a second detail screen.
	 */
	private boolean mListItemClicked;
	/**
	 * Drop-down labels; a navigation position is an index into this list.
	 */
	private List<String> mCategories;

	String[] sortActions = { "Category", "Alphabetical" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mVenue = TheClubApplication.getCurrentVenue();
		// The "torraro_food" extra picks the mode; without it the category directory is shown.
		this.mIsFoodDirectory = getIntent().getBooleanExtra("torraro_food",
				false);
		if (this.mIsFoodDirectory) {

		}

		setContentView(R.layout.directory);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (this.mIsFoodDirectory) {
			this.mTenants = Tenant.getFoodTenants(TheClubApplication
					.getCurrentPropertyId());
			getSupportActionBar().setTitle("Food");
			// Food mode is always alphabetical, so the favorites block is shown above the tenants.
			this.mAlphaSelected = true;
			this.mCategorySelected = false;
			this.mLayoutInflater = getLayoutInflater();
			this.mListView = getListView();
			this.mPlaceAdapter = new AlphaPlaceAdapter(
					Tenant.getCursor(this.mTenants));
			this.mListView.setAdapter(this.mPlaceAdapter);
			this.mListView.setFastScrollEnabled(true);

			turnOffSoftOverflowMenu();
		} else {

			this.mCategories = Tenant
					.getListOfCategories(TheClubApplication
							.getCurrentPropertyId());
			this.mTenants = Tenant.getTenants(TheClubApplication
					.getCurrentPropertyId());
			this.mLayoutInflater = getLayoutInflater();
			this.mListView = getListView();
			// The themed context makes the spinner text match the action bar.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(

			getSupportActionBar().getThemedContext(),
					R.layout.sherlock_spinner_item, this.mCategories);

			getSupportActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_LIST);
			getSupportActionBar().setListNavigationCallbacks(adapter,
					new ActionBar.OnNavigationListener() {
						public boolean onNavigationItemSelected(
								int itemPosition, long itemId) {
							// "All Categories" shows every tenant grouped by category. Every
							// other item filters by the category name at that same index in
							// mCategories.
							if (VenueDirectoryActivity.this.mCategories.get(itemPosition).equals("All Categories")) {
								VenueDirectoryActivity.this.mTenantsByCategory = Tenant
										.getAllTenantsByCategory(TheClubApplication
												.getCurrentPropertyId());
							} else {
								VenueDirectoryActivity.this.mTenantsByCategory = Tenant
										.getTenantsByCategory(
												TheClubApplication
														.getCurrentPropertyId(),
												VenueDirectoryActivity.this.mCategories
														.get(itemPosition)); 
							}
							// A new adapter per selection; its constructor sorts favorites again
							// against the new cursor.
							VenueDirectoryActivity.this.mPlaceAdapterWithCategories = new AlphaPlaceAdapter(
									Tenant.getCursor(VenueDirectoryActivity.this.mTenantsByCategory));
							VenueDirectoryActivity.this.mListView
									.setAdapter(VenueDirectoryActivity.this.mPlaceAdapterWithCategories);
							VenueDirectoryActivity.this.mPlaceAdapterWithCategories
									.notifyDataSetChanged();
							// Set after the adapter swap; the adapter reads these flags when rows
							// are laid out, not when it is built.
							VenueDirectoryActivity.this.mCategorySelected = true;
							VenueDirectoryActivity.this.mAlphaSelected = false;
							return true;
						}
					});

			adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			// "All Categories" is selected here to match the all-by-category list built just below,
			// which is the starting view.
			getSupportActionBar().setSelectedNavigationItem(this.mCategories.indexOf("All Categories"));

			this.mAlphaSelected = false;
			// The starting category view lists every tenant grouped by category, matching the "All
			// Categories" selection above.
			this.mTenantsByCategory = Tenant
					.getAllTenantsByCategory(TheClubApplication
							.getCurrentPropertyId());

			this.mPlaceAdapterWithCategories = new AlphaPlaceAdapter(
					Tenant.getCursor(this.mTenantsByCategory));
			this.mListView.setAdapter(this.mPlaceAdapterWithCategories);
			this.mListView.setFastScrollEnabled(true);

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.setReportLocation(true);
		// The session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_config_id));
        
		// log Flurry event
		Map<String, String> articleParams = new HashMap<String, String>();
		// mVenue comes from onCreate, which has already run when onStart is called.
		articleParams.put("mall", this.mVenue.getName());
		if (this.mIsFoodDirectory)
			FlurryAgent.logEvent("food", articleParams);
		else
			FlurryAgent.logEvent("directory", articleParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mListItemClicked = false;
		// Favorites are read again on each resume so changes made on the detail screen show up.
		this.mFavorites = FavoriteHelper.readFavorites(getApplicationContext(),
				this.mVenue.getId());
		// Both branches of onCreate set an AlphaPlaceAdapter before onResume, so the cast to
		// CursorAdapter holds; the favorites are matched against the cursor on screen now.
		sortFavorites(((CursorAdapter) this.mListView.getAdapter()).getCursor());
	}

	private void sortFavorites(Cursor list) {
		// Sorted again for each new cursor of the list. Only entries of type "Tenant" that are
		// rows of the list are kept for the list offset.
		FavoriteHelper.ValueComparator bvc = new FavoriteHelper.ValueComparator(
				this.mFavorites);
		this.mSortedFavorites = new TreeMap<Integer, String>(bvc);
		this.mSortedFavorites.putAll(this.mFavorites);
		Iterator<java.util.Map.Entry<Integer, String>> it = this.mSortedFavorites
				.entrySet().iterator();
		while (it.hasNext()) {
			java.util.Map.Entry<Integer, String> entry = it.next();
			// The type match ignores case, so "tenant" is kept as well.
			if (!entry.getValue().equalsIgnoreCase("Tenant")) {
				it.remove();
			}
		}
		FavoriteHelper.keepListed(this.mSortedFavorites, list);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when isEclairOrGreater is false is a first, non-repeated back press routed to
		// onBackPressed here; on other releases the framework calls it.
		if (!TheClubApplication.isEclairOrGreater())
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0))
				onBackPressed();

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// An open search is cleared without submitting and collapsed before the screen closes.
		if (this.mSearchView != null && !this.mSearchView.isIconified()) {
			this.mSearchView.setQuery("", false);
			this.mSearchView.setIconified(true);
		}
		turnOffSoftOverflowMenu();
		finish();
	}

	// toggles the hidden ViewConfiguration flag through reflection
	private void turnOffSoftOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				// Writes true into the static sHasPermanentMenuKey flag; because the field is
				// static, the config argument is ignored. Any reflection failure is caught and
				// printed, leaving the flag as it was.
				menuKeyField.setAccessible(false);
				menuKeyField.setBoolean(config, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saved here and read back in onResume, so edits on the detail screen and this screen stay
		// in step.
		FavoriteHelper.writeFavorites(getApplicationContext(),
				this.mFavorites, this.mVenue.getId());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.global, menu);

		final Menu menuHandle = menu;
		this.mSearchView = (SearchView) menu.findItem(R.id.search)
				.getActionView();
		menu.findItem(R.id.shareMenuItem).setVisible(false);
		menu.findItem(R.id.favoritessMenuItem).setVisible(false);
		// Created on the UI thread, so searchRunnable runs there too.
		this.mSearchHandler = new Handler();
		// The query is read when the runnable runs, not when it is posted, so the latest text is
		// searched.
		final Runnable searchRunnable = new Runnable() {
			public void run() {
				if ((VenueDirectoryActivity.this.mSearchView != null)
						&& (VenueDirectoryActivity.this.mSearchView.getQuery()
								.toString()
								.compareTo(
										VenueDirectoryActivity.this.mLastSearchText) != 0))
					VenueDirectoryActivity.this
							.runSearch(VenueDirectoryActivity.this.mSearchView
									.getQuery());
			}
		};

		this.mSearchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String s) {
						// Submit searches at once; a delayed run still pending then finds the
						// query equal to mLastSearchText and does nothing.
						VenueDirectoryActivity.this.mSearchHandler
								.post(searchRunnable);
						// Returning false leaves the SearchView's own handling in place.
						return false;
					}

					@Override
					public boolean onQueryTextChange(String s) {
						// Debounce: each keystroke cancels the pending search and schedules a new
						// one. Typing "caf" quickly runs one search for "caf" 1000 ms after the
						// last key.
						VenueDirectoryActivity.this.mSearchHandler
								.removeCallbacks(searchRunnable);
						VenueDirectoryActivity.this.mSearchHandler
								.postDelayed(searchRunnable,1000);
						return false;
					}
				});

		this.mSearchView
				.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if ((hasFocus)) {
							VenueDirectoryActivity.this.mListView
									.setVisibility(View.VISIBLE);
						} else {
							// On focus loss the search collapses and the unfiltered list for the
							// current mode is rebuilt, dropping any filtered cursor.
							menuHandle.findItem(R.id.search).collapseActionView();
							if (VenueDirectoryActivity.this.mIsFoodDirectory) {
								VenueDirectoryActivity.this.mCategorySelected = false;
								VenueDirectoryActivity.this.mAlphaSelected = true;
								VenueDirectoryActivity.this.mPlaceAdapter = new AlphaPlaceAdapter(
										Tenant.getCursor(VenueDirectoryActivity.this.mTenants));
								VenueDirectoryActivity.this.mListView
										.setAdapter(VenueDirectoryActivity.this.mPlaceAdapter);
								VenueDirectoryActivity.this.mPlaceAdapter
										.notifyDataSetChanged();
							} else {
								VenueDirectoryActivity.this.mTenantsByCategory = Tenant
										.getAllTenantsByCategory(TheClubApplication
												.getCurrentPropertyId());
								VenueDirectoryActivity.this.mPlaceAdapterWithCategories = new AlphaPlaceAdapter(
										Tenant.getCursor(VenueDirectoryActivity.this.mTenantsByCategory));
								VenueDirectoryActivity.this.mListView
										.setAdapter(VenueDirectoryActivity.this.mPlaceAdapterWithCategories);
								VenueDirectoryActivity.this.mPlaceAdapterWithCategories
										.notifyDataSetChanged();
								VenueDirectoryActivity.this.mCategorySelected = true;
								VenueDirectoryActivity.this.mAlphaSelected = false;
								// Resets the drop-down to "All Categories" to match the list just
								// rebuilt.
								VenueDirectoryActivity.this
										.getSupportActionBar()
										.setSelectedNavigationItem(VenueDirectoryActivity.this.mCategories.indexOf("All Categories"));

							}
						}
					}
				});
		// Seeds mLastSearchText with the query at menu creation, so the runnable only searches
		// after the text changes from it.
		if (this.mSearchView.getQuery() != null)
			this.mLastSearchText = this.mSearchView.getQuery().toString();

		// The share item was hidden above but still gets its click handler.
		menu.findItem(R.id.shareMenuItem).setOnMenuItemClickListener(
				new OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
						intent.putExtra(Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
						startActivity(Intent.createChooser(intent, "Share with..."));
						return true;
					}
				});

		// Opens the preferences screen and consumes the click.
		menu.findItem(R.id.preferencesMenuItem).setOnMenuItemClickListener(
				new OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {

						Intent intent = new Intent(getApplicationContext(),
								PreferencePaneActivity.class);
						startActivity(intent);

						return true;
					}
				});		
		
		return true;
	}

	/**
	 * Three cases: empty text reloads the full list for the current mode, non-empty text filters
	 * the adapter on screen, and a null text or missing adapter only shows the empty-results
	 * toast.
	 */
	private void runSearch(CharSequence constraint) {
		CursorAdapter currentAdapter = (CursorAdapter) this.mListView
				.getAdapter();
		// Empty text rebuilds the tenant lists and a fresh adapter, replacing any filtered cursor.
		if ((constraint != null) && (constraint.toString().length() == 0)) {
			this.mLastSearchText = "";
			if (this.mIsFoodDirectory)
				this.mTenants = Tenant.getFoodTenants(TheClubApplication
						.getCurrentPropertyId());
			else {
				this.mTenants = Tenant.getTenants(TheClubApplication
						.getCurrentPropertyId());
			}
			if(this.mCategorySelected){
				this.mTenantsByCategory = Tenant.getAllTenantsByCategory(TheClubApplication
						.getCurrentPropertyId());
				this.mPlaceAdapterWithCategories = new AlphaPlaceAdapter(Tenant.getCursor(this.mTenantsByCategory));
				this.mListView.setAdapter(this.mPlaceAdapterWithCategories);
				this.mPlaceAdapterWithCategories.notifyDataSetChanged();
		    } else {
				this.mPlaceAdapter = new AlphaPlaceAdapter(Tenant.getCursor(this.mTenants));
				this.mListView.setAdapter(this.mPlaceAdapter);
				this.mPlaceAdapter.notifyDataSetChanged();
			}
		} else if ((constraint != null) && (currentAdapter != null)) {
			// The CursorAdapter filter calls runQueryOnBackgroundThread and swaps in the result
			// cursor; the count passed to the listener is that cursor's row count, without the
			// favorites block.
			currentAdapter.getFilter().filter(constraint.toString(),
					new Filter.FilterListener() {
						public void onFilterComplete(int count) {
							VenueDirectoryActivity.this
									.showEmptyResults(count == 0);
						}
					});
			// Stored right away, before the filter finishes, so the debounced runnable does not
			// search the same text again.
			this.mLastSearchText = constraint.toString();
		} else {
			showEmptyResults(true);
			this.mLastSearchText = "";
		}
	}

	private void showEmptyResults(boolean empty) {
		if (empty) {
			// Only an empty result shows a message; a non-empty one leaves the list to show the
			// hits.
			Toast.makeText(this, "No venues found.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Sets the overflow flag back before leaving through the up button.
			turnOnSoftOverflowMenu();
			finish();

			return true;
		}

		case R.id.search: {
			// Opening search in category mode switches to the flat list over mTenants with the
			// favorites block, so the filter works on that adapter.
			if (this.mCategorySelected) {
				this.mAlphaSelected = true;
				this.mCategorySelected = false;
				this.mPlaceAdapter = new AlphaPlaceAdapter(
						Tenant.getCursor(this.mTenants));
				this.mListView.setAdapter(this.mPlaceAdapter);
				this.mPlaceAdapter.notifyDataSetChanged();
			}
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void turnOnSoftOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (!this.mListItemClicked) {
			this.mListItemClicked = true;
			// Only alpha mode has a favorites block to offset; in category mode the id given by
			// the list is used as is.
			if ((this.mSortedFavorites.size() > 0) && (this.mAlphaSelected)) {
				if (position < this.mSortedFavorites.size()) {
					List<Entry<Integer, String>> sortedFavorites = new ArrayList<Entry<Integer, String>>(
							this.mSortedFavorites.entrySet());

					// With 3 favorites, a tap on position 0 takes favorite entry 2, and position 4
					// takes cursor row 1 through getItemIdAtPosition(1).
					id = sortedFavorites
							.get(this.mSortedFavorites.size() - position - 1)
							.getKey().intValue();
				} else {
					id = l.getItemIdAtPosition(position
							- this.mSortedFavorites.size());
				}
			}
			Intent intent = new Intent(getApplicationContext(),
					TenantDetailActivity.class);
			// The long row id is narrowed to int for the detail screen's extra.
			intent.putExtra("torraro_place_id", (int) id);
			startActivity(intent);
		}
	}

	/**
	 * Level 0 means no level. Level 2 with phone p gives "Level 2, p", level 0 with p gives "p",
	 * level 2 without a phone gives "Level 2", and level 0 without a phone gives "".
	 */
	private String getSummaryText(int mallLevel, String phone) {
		StringBuilder summary = new StringBuilder();
		if ((mallLevel != 0) && (phone != null))
			summary.append("Level " + mallLevel + ", " + phone);
		else if ((mallLevel == 0) && (phone != null))
			summary.append(phone);
		else if ((mallLevel != 0) && (phone == null)) {
			summary.append("Level " + mallLevel);
		}
		return summary.toString();
	}

	private class AlphaPlaceAdapter extends CursorAdapter implements Filterable {
		/**
		 * Set by getView just before super.getView calls bindView, so bindView reads the branch
		 * chosen for that same row; it holds only for the row being built.
		 */
		private Boolean mIsFavorite = Boolean.valueOf(false);

		public AlphaPlaceAdapter(Cursor c) {
			super(VenueDirectoryActivity.this, c);
			// Matches the favorites against this cursor before any row is drawn.
			sortFavorites(c);
		}

		/** A search's hits come in a new cursor, and the favorites block follows them. */
		public Cursor swapCursor(Cursor newCursor) {
			sortFavorites(newCursor);
			return super.swapCursor(newCursor);
		}

		/**
		 * In alpha mode the favorites block adds rows: 3 favorites and 10 cursor rows give 13
		 * rows.
		 */
		public int getCount() {
			if ((VenueDirectoryActivity.this.mAlphaSelected)
					&& (VenueDirectoryActivity.this.mSortedFavorites != null))
				return getCursor().getCount()
						+ VenueDirectoryActivity.this.mSortedFavorites.size();
			return getCursor().getCount();
		}

		public Object getItem(int position) {
			// Looks the tenant up by the row id rather than reading cursor columns.
			return Tenant.getTenantById((int) getItemId(position));
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (VenueDirectoryActivity.this.mAlphaSelected) {
				// With 2 favorites, positions 0 and 1 are favorites and position 2 binds cursor
				// row 0. With no favorites, position 0 takes the favorite branch, but bindView's
				// no-favorites path still draws it as a plain row.
				if ((position >= VenueDirectoryActivity.this.mSortedFavorites.size()) && (position != 0)) {
					this.mIsFavorite = Boolean.valueOf(false);
					view = super.getView(position
							- VenueDirectoryActivity.this.mSortedFavorites.size(),
							convertView, parent);
				} else {
					this.mIsFavorite = Boolean.valueOf(true);
					view = super.getView(position, convertView, parent);
				}
			} else {
				view = super.getView(position, convertView, parent);
			}
			return view;
		}
			

		/**
		 * Inflates a row and caches its child views and fonts in a ViewHolder tag, so bindView
		 * only sets text, images and header visibility.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = VenueDirectoryActivity.this.mLayoutInflater.inflate(
					R.layout.listview_image_row_with_header, parent, false);

			ViewHolder holder = new ViewHolder();
			Typeface typefaceRegular = Typeface.createFromAsset(VenueDirectoryActivity.this.getAssets(), "Roboto-Regular.ttf");
			
			Typeface typefaceLight = Typeface.createFromAsset(VenueDirectoryActivity.this.getAssets(), "Roboto-Light.ttf");
			Typeface typefaceLightItalic = Typeface.createFromAsset(VenueDirectoryActivity.this.getAssets(), "Roboto-LightItalic.ttf");
			holder.header = (TextView)v.findViewById(R.id.header);
			holder.header.setTypeface(typefaceRegular);
			holder.image = ((ImageView) v.findViewById(R.id.image));
			
			holder.name = ((TextView) v.findViewById(R.id.title));	
			holder.name.setTypeface(typefaceLight);						
			
			holder.summary = ((TextView) v.findViewById(R.id.subtitle));
			holder.summary.setTypeface(typefaceLightItalic);
			
			holder.summary2 = ((TextView) v.findViewById(R.id.subtitle2));
			holder.summary2.setTypeface(typefaceLightItalic);
			holder.view = (RelativeLayout) v.findViewById(R.id.imagearea);
			
			v.setTag(holder);
			return v;
		}

		public void bindView(View view, Context context, Cursor cursor) {
			int favoritesCount = VenueDirectoryActivity.this.mSortedFavorites.size();
			// The cursor position was set by getView's super call: the row index for favorites,
			// and the row minus the favorites count for directory rows.
			int position = cursor.getPosition();
			ViewHolder holder = (ViewHolder) view.getTag();
			Tenant tenant = null;

			if (VenueDirectoryActivity.this.mAlphaSelected) {
				if (favoritesCount > 0) {
					// Only the first favorite row carries the "Favorites" header.
					if (isFavoriteHeader(position))
						addHeader(holder, "Favorites");

					if ((position < favoritesCount)
							&& (this.mIsFavorite.booleanValue())) {
						List<Entry<Integer, String>> sortedFavorites = new ArrayList<Entry<Integer, String>>(
								VenueDirectoryActivity.this.mSortedFavorites.entrySet());

						tenant = Tenant.getTenantById(sortedFavorites.get(
								favoritesCount - position - 1).getKey()
								.intValue());

						// A recycled view may still show a header, so it is hidden on every
						// favorite row except the first.
						if ((wasHeader(holder)) && (position != 0))
							hideHeader(holder);
					} else {
						// Column 0 of the cursor holds the tenant id.
						tenant = Tenant.getTenantById(cursor.getInt(0));
						if (position == 0) {
							// The first directory row after the favorites gets the "Directory"
							// header.
							addHeader(holder, "Directory");
						} else if (wasHeader(holder)) {
							hideHeader(holder);
						}
					}

				} else {
					// Without favorites no header is shown in alpha mode.
					hideHeader(holder);
					tenant = Tenant.getTenantById(cursor.getInt(0));
				}
				setListViewImageRow(tenant, holder);
			} else if (VenueDirectoryActivity.this.mCategorySelected) {
				setListViewImageRowByCategory(position, holder);
			} else {
				hideHeader(holder);
				tenant = Tenant.getTenantById(cursor.getInt(0));
				setListViewImageRow(tenant, holder);
			}
		}

		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// Called by the adapter's filter off the UI thread; it matches tenants by name within
			// the current property, and the returned cursor reaches swapCursor.
			return Tenant.getCursor(Tenant.getTenantByName(
					TheClubApplication.getCurrentPropertyId(), constraint));
		}

		private boolean isFavoriteHeader(int position) {
			return (position == 0) && (this.mIsFavorite.booleanValue());
		}

		private void addHeader(ViewHolder holder, String header) {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(header);
		}

		/**
		 * Tells whether a recycled view is still showing a header, so it can be hidden when this
		 * row needs none.
		 */
		public boolean wasHeader(ViewHolder holder) {
			return holder.header.getVisibility() == View.VISIBLE;
		}

		private void hideHeader(ViewHolder holder) {
			holder.header.setVisibility(View.GONE);
		}

		private void setListViewImageRow(Tenant tenant, ViewHolder holder) {
			String serviceName = tenant.getName();
			@SuppressWarnings("unused")
			long l = tenant.getId();
			holder.name.setText(serviceName);			
			int level = tenant.getMallLevel();
			String phone = tenant.getPhoneNumber();
			String summary = VenueDirectoryActivity.this
					.getSummaryText(level, phone);
			holder.summary.setText(summary);
			holder.summary2.setText(tenant.getCategoriesString());
			String iconURL = tenant.getIconUrl();
			// A blank URL becomes null, so Picasso shows the placeholder, which is also used when
			// loading fails.
			if ((iconURL != null) && (iconURL.trim().length() == 0))
				iconURL = null;
			Picasso.with(getApplicationContext())
				.load(iconURL).placeholder(R.drawable.placeholder_img)
				.error(R.drawable.placeholder_img).into(holder.image);
		}

		/**
		 * A header shows where the sort category differs from the previous row's. Categories A, A,
		 * B put headers on rows 0 and 2, and row 1 has its header hidden.
		 */
		private void setListViewImageRowByCategory(int position,
				ViewHolder holder) {
			Tenant tenant = null;
			if (position == 0) {
				tenant = VenueDirectoryActivity.this.mTenantsByCategory
						.get(position);
				String header = tenant.getSortCategory();
				addHeader(holder, header);

			} else if (position != 0) {
				Tenant t1 = VenueDirectoryActivity.this.mTenantsByCategory
						.get(position);
				Tenant t2 = VenueDirectoryActivity.this.mTenantsByCategory
						.get(position - 1);
				if (!t1.getSortCategory().equals(t2.getSortCategory())) {
					String header = t1.getSortCategory();
					addHeader(holder, header);
				} else {
					hideHeader(holder);
				}
			}
			setListViewImageRow(
					VenueDirectoryActivity.this.mTenantsByCategory
							.get(position), holder);
		}
	}
}
