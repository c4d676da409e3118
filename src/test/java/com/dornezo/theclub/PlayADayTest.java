/*
 * Robolectric tests of the daily game: signing up from the game tile, loading today's game with
 * the player's distance, the ways the wait for a game can end (no answer, Back, missing Play
 * Services, a failed image), and the sorry screen after a second play. Each test sets up state
 * through TheClubApplication stored values and StandInService (game type, missing image, stopping
 * it) before or after startApp. It then drives views and follows started activities with helpers
 * inherited from PlayADayDriver. It checks what StandInService recorded (sign-ups, requests), or
 * the latest toast, dialog or fragment.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.data.Venue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInService;

public class PlayADayTest extends PlayADayDriver {

	@Test
	public void theGameTileSignsUpThenLoadsTodaysGameFromHere() throws Exception {
		// Stored sign-up values prefill the game sign-up form, and the form assertions below read
		// them back.
		TheClubApplication.setStoredValue("Signup_FirstName", "Ann");
		TheClubApplication.setStoredValue("Signup_LastName", "Lee");
		TheClubApplication.setStoredValue("Signup_Email", "ann@example.com");
		TheClubApplication.setStoredValue("Signup_Birthday", "1990-04-02");
		// Game type 2 opens SnowGlobeActivity, the same mapping the last test's array gives for
		// index type - 1.
		StandInService.setGame(2);
		VenueOverviewActivity home = startApp();
		Venue venue = TheClubApplication.getCurrentVenue();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The fix is 0.01 degrees of latitude north of the venue, about 1.1 km, so the distance
		// sent is a clear nonzero number of metres.
		here.setLatitude(venue.getLatitude() + 0.01);
		here.setLongitude(venue.getLongitude());
		// Permission, provider and fix are all set before the tile click, so the location is
		// already available when the game loads.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);

		// Even with stored values, the tile first opens the game sign-up, which arrives prefilled.
		gameTile(home).performClick();
		GameSignupActivity signup = follow(home, GameSignupActivity.class);
		assertEquals("Ann", ((EditText) signup.findViewById(R.id.firstname)).getText().toString());
		assertEquals("1990-04-02", ((EditText) signup.findViewById(R.id.birthday)).getText().toString());
		signup.findViewById(R.id.signup).performClick();
		waitFor(signup::isFinishing);
		Map<String, String> sent = StandInService.signups().get(0);
		// Six fields are joined with '|' so that one assertion shows them all. The birth date is
		// sent as separate zero-padded parts ("04", "02"), with mall id 4127 and request_type
		// "game".
		assertEquals("ann@example.com|1990|04|02|4127|game", sent.get("email") + "|" + sent.get("birth_year") + "|"
				+ sent.get("birth_month") + "|" + sent.get("birth_day") + "|" + sent.get("mall_id") + "|"
				+ sent.get("request_type"));
		// Robolectric does not pass results between activities by itself, so the sign-up's result
		// code is handed to home here so that home goes on to the game.
		shadowOf(home).receiveResult(signup.getIntent(), shadowOf(signup).getResultCode(), null);

		follow(home, SnowGlobeActivity.class);
		Location mall = new Location("");
		mall.setLatitude(venue.getLatitude());
		mall.setLongitude(venue.getLongitude());
		// The expected distance truncates distanceTo to whole metres: a reading of 1111.9 m must
		// appear as distance=1111.
		String playGame = request("action=play_game");
		assertTrue(playGame, playGame.contains("distance=" + (int) here.distanceTo(mall)));
		// The '@' of the email is percent-encoded as %40 in the query.
		assertTrue(playGame, playGame.contains("email=ann%40example.com"));
		// Every image the game config lists must be in PrepareGameFragment's static bitmap map
		// once the game has opened.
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
		// An empty form is refused with this toast before anything is sent.
		assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());

		// Focusing the birthday field shows the date picker.
		signup.findViewById(R.id.birthday).requestFocus();
		DatePicker picker = (DatePicker) signup.findViewById(R.id.date_picker);
		assertEquals(View.VISIBLE, picker.getVisibility());
		EditText birthday = (EditText) signup.findViewById(R.id.birthday);
		Calendar thirteen = Calendar.getInstance();
		thirteen.add(Calendar.YEAR, -13);
		// "%tF" formats the calendar as yyyy-MM-dd, the same form the birthday field shows.
		String thirteenToday = String.format("%tF", thirteen);
		// A date eight years after the 13th birthday is refused. The field then holds the date
		// exactly 13 years before today, the youngest allowed birthday.
		picker.updateDate(thirteen.get(Calendar.YEAR) + 8, Calendar.JUNE, 1);
		assertEquals("You must be at least 13 years old to sign up", ShadowToast.getTextOfLatestToast());
		assertEquals(thirteenToday, birthday.getText().toString());
		assertTrue(StandInService.signups().isEmpty());

		// 13 on the day is old enough; a day later it is a 12-year-old's birthday.
		picker.updateDate(1990, Calendar.APRIL, 2);
		// The 1990 pick moves the picker off the boundary date first. Resetting the toast means
		// the assertNull checks only the next pick.
		ShadowToast.reset();
		picker.updateDate(thirteen.get(Calendar.YEAR), thirteen.get(Calendar.MONTH), thirteen.get(Calendar.DAY_OF_MONTH));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(thirteenToday, birthday.getText().toString());
		// Cloning leaves thirteen unchanged. One day later makes a player who is 12 until
		// tomorrow, so the pick is refused and the field stays at the boundary.
		Calendar twelve = (Calendar) thirteen.clone();
		twelve.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(twelve.get(Calendar.YEAR), twelve.get(Calendar.MONTH), twelve.get(Calendar.DAY_OF_MONTH));
		assertEquals("You must be at least 13 years old to sign up", ShadowToast.getTextOfLatestToast());
		assertEquals(thirteenToday, birthday.getText().toString());

		// What the player typed reaches the service as typed.
		((EditText) signup.findViewById(R.id.firstname)).setText("Ann");
		((EditText) signup.findViewById(R.id.lastname)).setText("Lee");
		((EditText) signup.findViewById(R.id.email)).setText("ann+club@example.com");
		signup.findViewById(R.id.signup).performClick();
		waitFor(signup::isFinishing);
		Map<String, String> sent = StandInService.signups().get(0);
		assertEquals("ann+club@example.com", sent.get("email"));
		// Rejoined with '-', the three parts must equal the yyyy-MM-dd text, so month and day are
		// sent as two-digit strings.
		assertEquals(thirteenToday, sent.get("birth_year") + "-" + sent.get("birth_month") + "-" + sent.get("birth_day"));
	}

	@Test
	public void noAnswerFromTheServiceEndsTheWaitForTheGame() throws Exception {
		signedUp();
		VenueOverviewActivity home = startApp();
		// The service stops after startApp, so the venue is loaded but the game request gets no
		// answer.
		StandInService.stop();
		gameTile(home).performClick();
		waitFor(() -> "We were unable to load the game.  Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
		// The "prepare_game" fragment must also be removed, not just the toast shown.
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("prepare_game") == null);
	}

	@Test
	public void backWhileTheLocationClientConnectsEndsTheWait() throws Exception {
		signedUp();
		VenueOverviewActivity home = startApp();
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gameTile(home).performClick();
		FragmentManager fragments = home.getSupportFragmentManager();
		// Flushing the transactions makes the dialog fragment added by the click findable by its
		// tag.
		fragments.executePendingTransactions();
		DialogFragment prepare = (DialogFragment) fragments.findFragmentByTag("prepare_game");
		// Back on the progress dialog: it tells the fragment it was cancelled, and goes. The stand-in client
		// connects at once, so the back comes here before its answer, as it does while a device connects.
		prepare.onCancel(prepare.getDialog());
		// After the cancel, the fragment is dismissed, then transactions and the main looper are
		// run, so any posted callbacks fire before the checks.
		prepare.dismiss();
		fragments.executePendingTransactions();
		ShadowLooper.idleMainLooper();
		assertNull(fragments.findFragmentByTag("prepare_game"));
		// Nothing may start and no play_game request may go out once the wait was cancelled.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(StandInService.requests().toString().contains("action=play_game"));
	}

	@Test
	public void withoutPlayServicesTheWaitGivesWayToTheirErrorDialog() throws Exception {
		signedUp();
		VenueOverviewActivity home = startApp();
		// A non-success availability code is set. The finally block restores SUCCESS because the
		// value is set statically and would otherwise carry into later tests.
		GooglePlayServicesUtil.setAvailability(1);
		try {
			gameTile(home).performClick();
			home.getSupportFragmentManager().executePendingTransactions();
			ShadowLooper.idleMainLooper();
			// The prepare fragment is gone and a dialog is showing in its place.
			assertNull(home.getSupportFragmentManager().findFragmentByTag("prepare_game"));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
		}
	}

	@Test
	public void anImageThatFailedInAnEarlierPlayKeepsNoOtherGameFromLoading() throws Exception {
		String wheel = "https://service.example/images/300x300/wheel.png";
		// The bitmap map is static and can be null before any game has loaded, so the wheel key is
		// removed only when the map exists. The test then starts without that image cached.
		if (PrepareGameFragment.getGameBitmaps() != null) {
			PrepareGameFragment.getGameBitmaps().remove(wheel);
		}
		signedUp();
		StandInService.setGame(3);
		// Game 3 with its wheel image missing makes the load fail.
		StandInService.setMissingImage("wheel");
		VenueOverviewActivity home = startApp();
		gameTile(home).performClick();
		waitFor(() -> "We were unable to load the game.  Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("prepare_game") == null);
		// The failed image's key stays in the map after the failure.
		assertTrue(PrepareGameFragment.getGameBitmaps().containsKey(wheel));

		// Game 2 must still load with that entry present.
		StandInService.setGame(2);
		gameTile(home).performClick();
		follow(home, SnowGlobeActivity.class);
	}

	@Test
	public void aSecondPlayTheSameDayShowsTheSorryScreenInEveryGame() throws Exception {
		// The index is type - 1, so type 1 opens PlayADayDoorsActivity and type 7 opens
		// MatchstickMysteryActivity.
		Class<?>[] games = { PlayADayDoorsActivity.class, SnowGlobeActivity.class, WheelOfFortuneActivity.class,
				PlayADaySlotsActivity.class, PlayADayScratchActivity.class, WindyDayActivity.class,
				MatchstickMysteryActivity.class };
		signedUp();
		VenueOverviewActivity home = startApp();
		// Today's play is spent directly with the service before any tile click, so every game
		// opens with the play already used.
		HttpURLConnection spend = (HttpURLConnection) new URL("https://service.example/3.0/?action=spend_play&udid="
				+ TheClubApplication.getUdid()).openConnection();
		assertEquals(200, spend.getResponseCode());
		for (int type = 1; type <= games.length; type++) {
			StandInService.setGame(type);
			gameTile(home).performClick();
			@SuppressWarnings("unchecked")
			Activity game = follow(home, (Class<? extends Activity>) games[type - 1]);
			awaitResult(game);
			// The sorry screen has no redeem button, a single child in the deal view and the
			// come-back text.
			assertEquals(View.GONE, game.findViewById(R.id.redeem_button).getVisibility());
			assertEquals(1, ((ViewGroup) game.findViewById(R.id.deal)).getChildCount());
			assertEquals("Come back tomorrow for another chance to win!",
					((TextView) game.findViewById(R.id.congrats_label)).getText().toString());
		}
		// After the loop the config still reports that no play is left.
		assertFalse(GameConfig.getInstance().canPlay());
	}
}
