package com.dornezo.theclub;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.util.DatabaseHelper;
import com.dornezo.theclub.util.MyLocationHelper;
import com.dornezo.theclub.widget.VenueMapPoint;
import com.dornezo.theclub.widget.ViewHolder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as its own location client callback and location listener, so the client built in onCreate
 * reports connection, failure and fixes back to this activity.
 */
public class GoogleMapActivity extends SherlockFragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	private GoogleMap       						mMap;
	private Location        						mCurrentLocation;
	private List<VenueMapPoint>         			mVenuePoints;
	private List<Venue> 							mVenues;
	private HashMap<Marker, String> 				mMapMarkers;
	private LayoutInflater      					mLayoutInflater;
	private boolean         						mVeryFirstRun 		= false;
	private boolean 								mAllPointsLoaded 	= false;
	private Marker 									mSelectedMarker;
	private ListView 								mListView;
	private EditText 								mSearchSrcText;
	private ImageButton 							mClearSearchButton;
	private String									mLastSearchText;
	private Handler 								mSearchHandler;
	private VenueSummaryAdapter 					mVenueAdapter;
	
	private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;	
	
	/*
	 * Handle results returned to this Activity by other Activities started with
	 * startActivityForResult(). In particular, onConnectionFailed() may call
	 * startResolutionForResult to start an Activity that handles Google Play services
	 * problems. The result of this call returns here, to onActivityResult.
	 */
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {
		case CONNECTION_FAILURE_RESOLUTION_REQUEST :
			/*
			 * If the result code is Activity.RESULT_OK, try
			 * to set up the map again
			 */
			switch (resultCode) {
			case Activity.RESULT_OK :
                setupMap();
				break;
			}

		}

	}	
	
	/**
	 * Called from onResume, from onConnected and after a successful resolution, so it can run
	 * several times; the first run that gets a map builds the marker map and point list and starts
	 * the PopulateMapTask, and later runs only move the camera to a location found since. If the
	 * fragment has no map yet, nothing is set up and the listeners stay unregistered.
	 */
	private void setupMap() {
		// Get a map reference.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		if (mMap != null) {

			// Enable my location button.
			mMap.setMyLocationEnabled(true);
			
			// Disable the zoom controls.
			mMap.getUiSettings().setZoomControlsEnabled(false);

			if (mCurrentLocation != null) mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())));

			mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Already set up: the points, markers and list stay, so no second task adds them again.
			if (mVenuePoints != null) {
				return;
			}

			// Copy-on-write, because PopulateMapTask adds points on a background thread while the
			// UI thread may iterate the list on camera or map clicks.
			mVenuePoints = new CopyOnWriteArrayList<VenueMapPoint>();
			// Keys are the Marker objects returned by addMarker and values are venue UUIDs, so the
			// info window click can find its venue.
			mMapMarkers = new HashMap<Marker, String>();

			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng latLng) {
					loadVenueMarkersForVisibleArea();

					if (mSelectedMarker != null) {
						mSelectedMarker.hideInfoWindow();
					}					

				}
			});

			mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

				@Override
				public boolean onMyLocationButtonClick() {
					if ((mCurrentLocation != null) && (mMap != null)) {

						CameraPosition camPos = new CameraPosition.Builder()
						.target(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()))
						.zoom(8)
						.build();

						mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
					}
					// return true so we don't get the normal behavior.
					return true;

				}
			});

			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					mSelectedMarker = marker;
					// Allow normal behavior to occur as well.
					return false;
				}
			});

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					// Load the Venue Overview Activity with the information based on this marker id.
					Intent intent = new Intent(getApplicationContext(), VenueOverviewActivity.class);
					showVenueDetails(intent, mMapMarkers.get(marker));

				}
			});          

			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {

					loadVenueMarkersForVisibleArea();
				}
			});

			// The task fills mVenuePoints and the list adapter; markers appear only once it
			// finishes and calls loadVenueMarkersForVisibleArea.
			new PopulateMapTask().execute();
		} // if (mMap != null)
	} // setupMap

	
	/**
	 * Adds one marker for every loaded venue point that has none yet and records its UUID. The
	 * visible bounds are read but the loop covers the whole list. Does nothing until the map exists.
	 */
	private void loadVenueMarkersForVisibleArea() {

		if (mMap != null) {
			LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

			for (VenueMapPoint venuePoint : mVenuePoints) {
				if (mMapMarkers.containsValue(venuePoint.getVenueUUID())) {
					continue;
				}
				Marker newVenue = mMap.addMarker(new MarkerOptions()
				.position(venuePoint.getLatLng())
				.title(venuePoint.getVenueName())
				.snippet(venuePoint.getCityState())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
				);            

				// Add the marker to the hashmap for reference later.

				mMapMarkers.put(newVenue, venuePoint.getVenueUUID());
			}
		}
	}

	/**
	 * Stores the property id for the next screen before starting it, then finishes this activity,
	 * so back does not return to the map.
	 */
	private void showVenueDetails(Intent intent,String propertyId) {
		TheClubApplication.setCurrentPropertyId(propertyId);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Check to see if the list view is visible.
		if (mListView.getVisibility() == View.VISIBLE) {
			mListView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_map);
		mListView = (ListView) findViewById(android.R.id.list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (errorCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(errorCode, this, 1122).show();
		} else {
			// The flag is true only when no "Y" has been stored yet. It is then set at once, so
			// only the very first launch sees true.
			mVeryFirstRun = TheClubApplication.getStoredValue("FirstRunComplete", "N")
					.compareToIgnoreCase("N") == 0;
			TheClubApplication.setStoredValue("FirstRunComplete", "Y");
			
			// Only created when Play services is available; onStart and onStop check for null
			// because of this.
			mLocationClient = new LocationClient(this, this, this);
			// Create the LocationRequest object
	        mLocationRequest = LocationRequest.create();
	        // Use high accuracy
	        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	        // Set the update interval to 5 seconds
	        mLocationRequest.setInterval(UPDATE_INTERVAL);
	        // Set the fastest update interval to 1 second
	        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);			
			
			// Set up the search field.
			setupSearch();
		} // errorCode == ConnectionResult.SUCCESS
	}// onCreate

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Newer platforms route back presses to onBackPressed themselves, so this manual path is
		// only for older ones. A repeat count of 0 ignores auto-repeat while the key is held.
		if (!TheClubApplication.isEclairOrGreater()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					onBackPressed();
				}
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (errorCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(errorCode, this, 1122).show();
		} else {
			// Runs on every resume; the venues are loaded once, by the first run that finds the map.
			setupMap();
			TheClubApplication.setSelectAnotherMall(false);
			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (mLocationClient != null) {
			mLocationClient.connect();
		}
	}

	/**
	 * Setup search.
	 */
	private void setupSearch() {

		mSearchSrcText = (EditText) findViewById(R.id.titlebar_edit);
		mClearSearchButton = (ImageButton) findViewById(R.id.titlebar_edit_clear_button);
		mClearSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchSrcText.setText("");

			}
		});

		mSearchHandler = new Handler();

		// Setup the search runnable.
		final Runnable searchRunnable = new Runnable() {

			@Override
			public void run() {
				// Compares with the last query run, so the delayed and immediate posts of the same
				// text do not filter twice.
				if (mSearchSrcText.getText() != null) {
					// Found a change in the search text - run the search.
					if (mSearchSrcText.getText().toString()
							.compareTo(mLastSearchText) != 0) {
						runSearch(mSearchSrcText.getText());
					}
				}
			}
		};
		
		mSearchSrcText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Debounce: each edit cancels the pending search and waits 1000 ms again. Typing
				// "abc" quickly runs one search, one second after the "c".
				mSearchHandler.removeCallbacks(searchRunnable);
				mSearchHandler.postDelayed(searchRunnable, 1000);
			}
		});

		mSearchSrcText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					if (mSearchSrcText.getText().length() > 0) {
						// Found text - show the list view
						mListView.setVisibility(View.VISIBLE);
					}
				}


			}
		});

		mSearchSrcText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// See if this was the enter key.
				mSearchHandler.removeCallbacks(searchRunnable);

				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Stop the timer and run this immediately.
					mSearchHandler.post(searchRunnable);

				} else {
					// Delay the search by 1 second.
					mSearchHandler.postDelayed(searchRunnable, 1000);
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		// set the last run search query
		if (mSearchSrcText.getText() != null) {
			// Sets the baseline so the first search runs only when the text differs from what the
			// field started with.
			mLastSearchText = mSearchSrcText.getText().toString();
		}
	} // setupSearch

	/**
	 * Run the search.
	 * 
	 * @param query
	 *            Text to search.
	 */
	private void runSearch(CharSequence query) {
		// The adapter is set only after PopulateMapTask runs. Before that the cast yields null and
		// the search shows the empty results message.
		CursorAdapter currentAdapter = (CursorAdapter) mListView.getAdapter();

		if ((query != null) && (currentAdapter != null)) {
			Filter filter = currentAdapter.getFilter();
			// Filtering runs on a background thread through runQueryOnBackgroundThread. The
			// listener is called back later, after mLastSearchText has already been updated below.
			filter.filter(query.toString(), new Filter.FilterListener() {

				@Override
				public void onFilterComplete(int count) {
					if (count > 0) {
						mListView.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.GONE);
					}

					// Show the empty results message.
					showEmptyResults(count == 0);
				}
			});
			// Recorded when the filter is started, not when it finishes.
			mLastSearchText = query.toString();
		} else {
			showEmptyResults(true);
			mLastSearchText = "";
			mListView.setVisibility(View.GONE);
		}
	} // runSearch    

	private void showEmptyResults(boolean show) {
		if (show) { 
			Toast.makeText(this,"No venues found.", Toast.LENGTH_SHORT).show();
		}		
	} // showEmptyResults	
	
	
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		// Disconnect since we got the current location.
		mLocationClient.disconnect();								
		if (mCurrentLocation != null) {
			try {
				MyLocationHelper.writeMyLastKnownLocation(getApplicationContext(), mCurrentLocation);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// May return null when no fix is cached yet; the map then uses the default camera in
		// onPostExecute.
		mCurrentLocation = mLocationClient.getLastLocation();
		if (mCurrentLocation != null) {
			try {
				MyLocationHelper.writeMyLastKnownLocation(getApplicationContext(), mCurrentLocation);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}		
		
		// 5000 ms interval, 1000 ms fastest interval, high accuracy, as built in onCreate.
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
		// Setup the map
		setupMap();
	}

	@Override
	public void onDisconnected() {

	}

	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Google Play services can resolve some errors it detects. If the error has a resolution, try sending an Intent to start a Google Play services activity that can resolve error.
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/* Thrown if Google Play services canceled the original PendingIntent
				 * 
				 */
			} catch (IntentSender.SendIntentException e) {
			}
		} else {
			// If no resolution is available, display a dialog to the user with the error.
			int errorCode = connectionResult.getErrorCode();
			// Get the error dialog from Google Play services
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			// If Google Play services can provide an error dialog
			if (errorDialog != null) {
				// Create a new DialogFragment in which to show the error dialog
				ErrorDialogFragment errorFragment =
						new ErrorDialogFragment();
				// Set the dialog in the DialogFragment
				errorFragment.setDialog(errorDialog);
				// Show the error dialog in the DialogFragment
				errorFragment.show(getSupportFragmentManager(),
						"Location Updates");
			}		
		}
	}


	/*
	 * Called when the Activity is no longer visible at all.
	 * Disconnect the location client.
	 */
	@Override
	protected void onStop() {
		// Disconnecting the client invalidates it.
		if (mLocationClient != null) {
			// Runs before super.onStop; the client is reconnected in onStart.
			mLocationClient.disconnect();
		}
		super.onStop();
	}	
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
    /**
     * Define a DialogFragment that displays the error dialog
     */
    public static class ErrorDialogFragment extends DialogFragment {
        // Global field to contain the error dialog
        private Dialog mDialog;
        /**
         * Default constructor.  Sets the dialog field to null
         */
        public ErrorDialogFragment() {
            super();
            // The fragment holds only the dialog passed to setDialog. If it is recreated with no
            // arguments, onCreateDialog returns null.
            mDialog = null;
        }
        /**
         * Set the dialog to display
         *
         * @param dialog An error dialog
         */
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }
        /*
         * This method must return a Dialog to the DialogFragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }	

	/**
	 * Clears overlays and listener refs for gc.
	 */
	private void clearOverlays() {
		// Only clears when markers exist. The map clear is posted to the UI thread, while the
		// marker map is cleared at once on the calling thread.
		if (mMapMarkers.size() > 0) {
			// Clear the map and the list.
			if (mMap != null) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mMap.clear();

					}
				});
			} 
			mMapMarkers.clear();
		}
	} // clearOverlays    
    
	/**
	 * Venue summary adapter
	 */
	private class VenueSummaryAdapter extends CursorAdapter implements Filterable {
		public VenueSummaryAdapter(Cursor c) {
			super(getApplicationContext(), c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = mLayoutInflater.inflate(R.layout.listview_image_row, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.view = v;
			holder.name = (TextView)v.findViewById(R.id.title);
			holder.summary = (TextView)v.findViewById(R.id.subtitle);
			
			v.setTag(holder);        
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder)view.getTag();
			// Column 0 of the cursor is used as the venue key for lookup.
			final Venue venue = Venue.getVenue(cursor.getString(0));
			final String propertyId = venue.getId();
			// Set the row color
			int position = cursor.getPosition();
			// Alternates row colours by cursor position: even rows dark blue, odd rows light blue.
			if (position%2 == 0) {
				view.setBackgroundColor(getResources().getColor(R.color.listview_background_dark_blue));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.listview_background_light_blue));
			} 

			// Set the summary
			String location = venue.getFormattedCityState();
			String name = venue.getName();

			holder.name.setText(name);
			holder.summary.setText(location);
			// A new click listener is set on every bind because recycled row views must open the
			// venue of their current row.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), VenueOverviewActivity.class);
					showVenueDetails(intent, propertyId);
				}
			});
		}

		@Override
		public Cursor runQueryOnBackgroundThread(
				CharSequence constraint) {
			// Called on the filter's worker thread with the typed text; the returned cursor
			// replaces the adapter's cursor.
			return DatabaseHelper.getGenericCursor(Venue.getVenuesByName(constraint));
		}

	} // VenueSummaryAdapter     

	/**
	 * Populate the map pushpins using an async task so that it's not done on the UI thread.
	 * This task will take venues and convert them to map points.
	 */
	public class PopulateMapTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog mProgressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			// Create the map point from the venue list.
			mVenues = Venue.getAllVenues();
			// Get the cursor to populate the list
			final Cursor venuesCursor = Venue.getCursor();

			for (int i=0; i < mVenues.size(); i++) {
				Venue venue = mVenues.get(i);
				// Stops adding points once the activity is finishing. Venues whose point cannot be
				// built are logged and skipped.
				if (!isFinishing()) {
					try {
						VenueMapPoint venuePoint = new VenueMapPoint(new LatLng(venue.getLatitude(),venue.getLongitude()), 
								0, venue.getName(), venue.getFormattedCityState(), venue.getId());
						venuePoint.setActive(false);
						mVenuePoints.add(venuePoint);
					} catch (Exception e) {
						Log.d("Map Task: ", venue.getId() + "\n" 
								+ venue.getName() + "\n" 
								+ venue.getLatitude() + "\n" 
								+ venue.getLongitude() + "\n" + "|");
					}
				}
			}
			// Set the adapter for the ListView on the UI thread.
			if (!isFinishing()) {

				// Views may only be touched on the UI thread, so the adapter is attached there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						for (int i=0; i < mVenues.size(); i++) {
							mVenueAdapter = new VenueSummaryAdapter(venuesCursor);
							mListView.setAdapter(mVenueAdapter);

							mVenueAdapter.notifyDataSetChanged();
						}

					}
				});
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Cleared while loading and set again in onPostExecute.
			mAllPointsLoaded = false;

			// Show a busy indicator.
			ContextThemeWrapper cw = new ContextThemeWrapper(GoogleMapActivity.this, R.style.DialogBaseTheme);
			mProgressDialog = new ProgressDialog(cw);
			mProgressDialog.setMessage("Please wait while we load the venues.");
			mProgressDialog.setIcon(0);
			// Together with the indeterminate style, the dialog stays up until onPostExecute
			// dismisses it.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clear the overlays.
			clearOverlays();
			mAllPointsLoaded = true;

			// Zooms to the user's location at level 9 when known; otherwise to a fixed default at
			// level 7.
			if ((mCurrentLocation != null) && (mMap != null)) {

				CameraPosition camPos = new CameraPosition.Builder()
				.target(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()))
				.zoom(9)
				.build();

				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));                    
			} else if (mMap != null) {

				CameraPosition camPos = new CameraPosition.Builder()
				.target(new LatLng(41.8819, -87.6278))
				.zoom(7)
				.build();

				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));

			}

			loadVenueMarkersForVisibleArea();

			mProgressDialog.dismiss();
		}
	} 	
}
