package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dornezo.theclub.data.Venue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInService;

public class StartTest extends AppDriver {

	@Test
	public void splashLandsOnHomeScreenWithTheMall() throws Exception {
		final VenueOverviewActivity home = startApp();
		assertEquals("The Club Mall", home.getSupportActionBar().getTitle());
		Venue venue = TheClubApplication.getCurrentVenue();
		assertEquals("(225) 555-0100", venue.getPhoneNumber());
		assertEquals(venue.getAddress() + "\n" + venue.getFormattedCityState(),
				((TextView) home.findViewById(R.id.venue_overview_address)).getText().toString());
	}

	@Test
	public void aReplyWithoutItsStoresKeepsTheStoredMallContent() throws Exception {
		startApp();
		JSONObject mall = new JSONObject(StandInService.readData("location_101.json"));
		mall.remove("tenants");
		StandInService.setData("location_101.json", mall.toString());
		VenueOverviewActivity home = startApp();
		VenueDirectoryActivity food = openTile(home, "Food", VenueDirectoryActivity.class);
		assertEquals(Arrays.asList("Bayou Burger", "Pasta Piazza", "Sweet Scoops"), rows(food.getListView()));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void serviceTileTakesTheXhdpiIconOnAnXhdpiScreen() throws Exception {
		startApp();
		// The icon is requested in the background, so the test first waits for any rewards_up
		// request. It then checks that the xhdpi qualifier chose the 96x96 xhdpi file.
		waitFor(() -> StandInService.requests().toString().contains("/rewards_up_"));
		assertTrue(StandInService.requests().toString().contains("/images/96x96/rewards_up_xhdpi.png"));
	}

	@Test
	public void offlineStartOffersRetry() throws Exception {
		// With the service down, the splash's first load fails and a retry dialog appears.
		// Restarting the service before the positive click lets the retry reach the home screen.
		StandInService.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		StandInService.start();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		loaded(follow(splash, VenueOverviewActivity.class));
	}

	@Test
	public void aSplashThatWasLeftOpensNothingMore() throws Exception {
		startApp();
		SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Pressing back on a splash whose load is still pending must start nothing, even after
		// background tasks finish and 5 s of main-looper time pass.
		left.onBackPressed();
		finishTasks();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(left).getNextStartedActivity());

		// The splash reply is held back 2000 ms, so the spinner shows first. Within the 5 s idled
		// after it, exactly one home screen is started. Robolectric's getNextStartedActivity
		// removes the intent it returns, so the final null proves no second start.
		StandInService.delay("splash", 2000);
		SplashActivity slow = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> slow.findViewById(R.id.splash_spinner).getVisibility() == View.VISIBLE);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(VenueOverviewActivity.class.getName(), shadowOf(slow).getNextStartedActivity().getComponent().getClassName());
		finishTasks();
		assertNull(shadowOf(slow).getNextStartedActivity());
	}

	@Test
	public void birthdayGreetingOnceAYear() throws Exception {
		Calendar birthday = Calendar.getInstance();
		// A date exactly 30 years back has today's month and day, so the app sees today as the
		// birthday.
		birthday.add(Calendar.YEAR, -30);
		TheClubApplication.setStoredValue("Signup_Birthday", new SimpleDateFormat("yyyy-MM-dd").format(birthday.getTime()));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		startApp();
		// The first start posts one greeting. After cancelAll, a second start in the same year
		// posts none.
		assertEquals(1, shadowOf(notifications).size());
		notifications.cancelAll();
		startApp();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void profileIsRestoredFromTheService() throws Exception {
		String udid = TheClubApplication.getUdid();
		// The profile is saved under this device's udid straight through the service before the
		// app starts. The start must then fetch it into stored values, with gender code F stored
		// as "Female".
		HttpURLConnection saved = (HttpURLConnection) new URL("https://service.example/3.0/?action=save_preferences&udid="
				+ udid + "&first_name=Ann&last_name=Lee&email=ann%40example.com&birthdate=1990-04-02&mobile_number=5551234"
				+ "&city=Baton+Rouge&state=LA&zip=70810&mobile_opt_in=0&email_opt_in=0&gender=F").openConnection();
		assertEquals(200, saved.getResponseCode());

		startApp();
		assertEquals("Ann", TheClubApplication.getStoredValue("Signup_FirstName", null));
		assertEquals("1990-04-02", TheClubApplication.getStoredValue("Signup_Birthday", null));
		assertEquals("Female", TheClubApplication.getStoredValue("Signup_Gender", null));
	}
}
