package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.tasks.VenuesTask;
import com.dornezo.theclub.util.MyLocationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MallChooserTest extends AppDriver {

	/**
	 * These three fields are set by openMap(), so a test must call it before using them.
	 */
	private ActivityController<GoogleMapActivity> mController;
	private GoogleMapActivity mActivity;
	private GoogleMap mMap;

	/** Loads the venues from the service and opens the chooser with its markers placed. */
	private void openMap() throws Exception {
		// The venues are loaded before the activity is built, so it has malls to place as markers.
		new VenuesTask().execute();
		waitFor(() -> Venue.getVenue("101") != null);
		mController = Robolectric.buildActivity(GoogleMapActivity.class).setup();
		mActivity = mController.get();
		mMap = ((SupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		// Markers are added after setup, so the check polls until at least one exists.
		waitFor(() -> !mMap.getMarkers().isEmpty());
	}

	@Test
	public void infoWindowTapOpensThatMall() throws Exception {
		openMap();
		Marker marker = mMap.getMarkers().get(0);
		assertEquals("The Club Mall", marker.getTitle());
		mMap.clickMarker(marker);
		mMap.clickInfoWindow(marker);
		loaded(follow(mActivity, VenueOverviewActivity.class));
		assertEquals("101", TheClubApplication.getCurrentPropertyId());
	}

	@Test
	public void oneMarkerPerMallAsTheMapMovesAndComesBack() throws Exception {
		openMap();
		finishTasks();
		int malls = Venue.getAllVenues().size();
		// Loading shows a single progress dialog, not one per mall.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
		mMap.clickMap(new LatLng(30, -91));
		mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31, -92)));
		// Clicking the map and moving the camera must not add markers. The count stays at one per
		// loaded venue.
		assertEquals(malls, mMap.getMarkers().size());

		// Pausing and resuming must not duplicate markers, and an info-window tap still selects
		// mall "101".
		mController.pause().resume();
		finishTasks();
		assertEquals(malls, mMap.getMarkers().size());
		mMap.clickInfoWindow(mMap.getMarkers().get(0));
		assertEquals("101", TheClubApplication.getCurrentPropertyId());
	}

	@Test
	public void backLeavesTheChooserWithoutPlayServices() throws Exception {
		// Any status other than SUCCESS means Play Services are unavailable. The status is put
		// back in finally because it is static and shared by later tests.
		GooglePlayServicesUtil.setAvailability(1);
		try {
			GoogleMapActivity chooser = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
			chooser.onBackPressed();
			assertTrue(chooser.isFinishing());
		} finally {
			GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
		}
	}

	@Test
	public void searchListsMallsByName() throws Exception {
		openMap();
		final ListView list = (ListView) mActivity.findViewById(android.R.id.list);
		EditText field = (EditText) mActivity.findViewById(R.id.titlebar_edit);
		// "club" matches only one mall, and the list shows once it holds that single row.
		field.setText("club");
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
		// Clearing the field empties it, yet the row shown before stays clickable and opens the
		// mall.
		mActivity.findViewById(R.id.titlebar_edit_clear_button).performClick();
		assertEquals("", field.getText().toString());

		list.getChildAt(0).performClick();
		loaded(follow(mActivity, VenueOverviewActivity.class));
		assertEquals("101", TheClubApplication.getCurrentPropertyId());
	}

	@Test
	public void myLocationCentresTheMapAndIsStored() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.45);
		here.setLongitude(-91.19);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS fix is set before the map opens, so the first camera target is that
		// fix.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		openMap();
		assertEquals(30.45, mMap.getCameraPosition().target.latitude, 1e-6);

		mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
		mMap.clickMyLocationButton();
		// After moving the camera away, the my-location button brings it back to the fix.
		assertEquals(-91.19, mMap.getCameraPosition().target.longitude, 1e-6);
		// With the device's fix cleared, the helper still returns the latitude seen earlier.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertEquals(30.45, MyLocationHelper.getMyLastKnownLocation(context).getLatitude(), 1e-4);
	}
}
