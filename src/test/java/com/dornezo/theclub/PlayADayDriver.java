package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import stubs.StandInService;

/**
 * Reaches Play-A-Day as a player does, through the home screen's game tile.
 */
public abstract class PlayADayDriver extends AppDriver {

	private static ActivityController<? extends Activity> played;

	/** The home screen's Play-A-Day tile. */
	static View gameTile(VenueOverviewActivity home) {
		return tile(home, "Play-A-Day").getButton();
	}

	/** A player signed up for Play-A-Day, as GameSignupActivity leaves it. */
	static void signedUp() {
		TheClubApplication.setStoredValue(GameSignupActivity.PAD_FIRST_NAME, "Ann");
		TheClubApplication.setStoredValue(GameSignupActivity.PAD_LAST_NAME, "Lee");
		TheClubApplication.setStoredValue(GameSignupActivity.PAD_EMAIL, "ann@example.com");
		TheClubApplication.setStoredValue(GameSignupActivity.PAD_DOB, "1990-04-02");
		TheClubApplication.setSignedUpForGame(true);
	}

	/** A signed-up player's way to the game the service serves today: the app's start, then the game tile. */
	static <T extends Activity> T play(int gameType, boolean win, Class<T> game) throws Exception {
		StandInService.setGame(gameType);
		StandInService.setWin(win);
		signedUp();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		VenueOverviewActivity home = startApp();
		gameTile(home).performClick();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(game.getName(), next[0].getComponent().getClassName());
		played = Robolectric.buildActivity(game, next[0]).setup();
		return game.cast(played.get());
	}

	/** The game ends with the test, as when the player leaves it (its snow and shaker stop). */
	@After
	public void leaveTheGame() {
		if (played != null) {
			played.pause().stop().destroy();
			played = null;
		}
	}

	static void awaitResult(final Activity game) throws Exception {
		waitFor(() -> game.findViewById(R.id.game_result_box).getVisibility() == View.VISIBLE);
	}

	/** The device shaken, then still: what the accelerometer reports. */
	static void shake() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 15f, 5f, 20f }).build());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0f, 0f, SensorManager.GRAVITY_EARTH }).build());
	}

	/** The first request the service saw that holds the part. */
	static String request(String part) {
		for (String request : StandInService.requests()) {
			if (request.contains(part)) {
				return request;
			}
		}
		throw new AssertionError("no request with " + part + " in " + StandInService.requests());
	}
}
