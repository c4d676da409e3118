package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.data.Venue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInService;

public class PlayADayTest extends PlayADayDriver {

	@Test
	public void theGameTileSignsUpThenLoadsTodaysGameFromHere() throws Exception {
		TheClubApplication.setStoredValue("Signup_FirstName", "Ann");
		TheClubApplication.setStoredValue("Signup_LastName", "Lee");
		TheClubApplication.setStoredValue("Signup_Email", "ann@example.com");
		TheClubApplication.setStoredValue("Signup_Birthday", "1990-04-02");
		StandInService.setGame(2);
		VenueOverviewActivity home = startApp();
		Venue venue = TheClubApplication.getCurrentVenue();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(venue.getLatitude() + 0.01);
		here.setLongitude(venue.getLongitude());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);

		gameTile(home).performClick();
		GameSignupActivity signup = follow(home, GameSignupActivity.class);
		assertEquals("Ann", ((EditText) signup.findViewById(R.id.firstname)).getText().toString());
		assertEquals("1990-04-02", ((EditText) signup.findViewById(R.id.birthday)).getText().toString());
		signup.findViewById(R.id.signup).performClick();
		waitFor(signup::isFinishing);
		Map<String, String> sent = StandInService.signups().get(0);
		assertEquals("ann@example.com|1990|04|02|4127|game", sent.get("email") + "|" + sent.get("birth_year") + "|"
				+ sent.get("birth_month") + "|" + sent.get("birth_day") + "|" + sent.get("mall_id") + "|"
				+ sent.get("request_type"));
		shadowOf(home).receiveResult(signup.getIntent(), shadowOf(signup).getResultCode(), null);

		follow(home, SnowGlobeActivity.class);
		Location mall = new Location("");
		mall.setLatitude(venue.getLatitude());
		mall.setLongitude(venue.getLongitude());
		String playGame = request("action=play_game");
		assertTrue(playGame, playGame.contains("distance=" + (int) here.distanceTo(mall)));
		assertTrue(playGame, playGame.contains("email=ann%40example.com"));
		for (String image : GameConfig.getInstance().getAllImages()) {
			assertNotNull(image, PrepareGameFragment.getGameBitmaps().get(image));
		}
	}

	@Test
	public void signUpWantsEveryFieldAndAnAgeOf13() throws Exception {
		VenueOverviewActivity home = startApp();
		gameTile(home).performClick();
		GameSignupActivity signup = follow(home, GameSignupActivity.class);
		signup.findViewById(R.id.signup).performClick();
		assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());

		signup.findViewById(R.id.birthday).requestFocus();
		DatePicker picker = (DatePicker) signup.findViewById(R.id.date_picker);
		assertEquals(View.VISIBLE, picker.getVisibility());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		picker.updateDate(year - 5, Calendar.JUNE, 1);
		assertEquals("You must be at least 13 years old to sign up", ShadowToast.getTextOfLatestToast());
		assertEquals((year - 13) + "-02-01", ((EditText) signup.findViewById(R.id.birthday)).getText().toString());
		assertTrue(StandInService.signups().isEmpty());
	}

	@Test
	public void noAnswerFromTheServiceEndsTheWaitForTheGame() throws Exception {
		signedUp();
		VenueOverviewActivity home = startApp();
		StandInService.stop();
		gameTile(home).performClick();
		waitFor(() -> "We were unable to load the game.  Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("prepare_game") == null);
	}

	@Test
	public void aSecondPlayTheSameDayShowsTheSorryScreenInEveryGame() throws Exception {
		Class<?>[] games = { PlayADayDoorsActivity.class, SnowGlobeActivity.class, WheelOfFortuneActivity.class,
				PlayADaySlotsActivity.class, PlayADayScratchActivity.class, WindyDayActivity.class,
				MatchstickMysteryActivity.class };
		signedUp();
		VenueOverviewActivity home = startApp();
		HttpURLConnection spend = (HttpURLConnection) new URL("https://service.example/3.0/?action=spend_play&udid="
				+ TheClubApplication.getDeviceId_2()).openConnection();
		assertEquals(200, spend.getResponseCode());
		for (int type = 1; type <= games.length; type++) {
			StandInService.setGame(type);
			gameTile(home).performClick();
			@SuppressWarnings("unchecked")
			Activity game = follow(home, (Class<? extends Activity>) games[type - 1]);
			awaitResult(game);
			assertEquals(View.GONE, game.findViewById(R.id.redeem_button).getVisibility());
			assertEquals(1, ((ViewGroup) game.findViewById(R.id.deal)).getChildCount());
			assertEquals("Come back tomorrow for another chance to win!",
					((TextView) game.findViewById(R.id.congrats_label)).getText().toString());
		}
		assertFalse(GameConfig.getInstance().canPlay());
	}
}
