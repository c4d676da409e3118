package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dornezo.theclub.fortunewheelsrc.WheelController;
import com.dornezo.theclub.matchsticksrc.GhostController;
import com.dornezo.theclub.matchsticksrc.MatchstickController;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.IMessageListener;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInService;

/** The three games on the app's engine, played from the home screen's game tile to a win and a loss. */
public class EngineGamesTest extends PlayADayDriver {

	/**
	 * Robolectric's recorder, with the loudness the microphone hears (robolectric.properties names it). A busy
	 * microphone fails to prepare, and like the real recorder it starts only once prepared.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		static int amplitude;
		static boolean busy;

		@Implementation
		protected int getMaxAmplitude() {
			return amplitude;
		}

		@Implementation
		protected void prepare() {
			if (busy) {
				throw new IllegalStateException("the microphone is busy");
			}
			super.prepare();
		}

		@Implementation
		protected void start() {
			if (getState() != STATE_PREPARED) {
				throw new IllegalStateException("start() in state " + getState());
			}
			super.start();
		}
	}

	@Test
	public void aLitMatchFindsTheGoldenTicket() throws Exception {
		search(play(7, true, MatchstickMysteryActivity.class), true);
	}

	@Test
	public void aLitMatchMeetsACreature() throws Exception {
		search(play(7, false, MatchstickMysteryActivity.class), false);
	}

	@Test
	public void theWheelStopsInTheWinningWindow() throws Exception {
		spin(true);
	}

	@Test
	public void theWheelStopsOutsideTheWinningWindow() throws Exception {
		spin(false);
	}

	@Test
	public void blowingWinsTheWindyDay() throws Exception {
		blow(true);
	}

	@Test
	public void blowingLosesTheWindyDay() throws Exception {
		blow(false);
	}

	@Test
	public void aBusyMicrophoneLeavesTheWindyDayWaiting() throws Exception {
		Microphone.busy = true;
		try {
			WindyDayActivity game = play(6, true, WindyDayActivity.class);
			View view = gameView(game, R.id.game_view);
			GameKeeper keeper = ReflectionHelpers.getField(game, "keeper");
			frames(view, 1);
			touch(view, MotionEvent.ACTION_DOWN, keeper.screenWidth / 2, keeper.screenHeight - 80);
			touch(view, MotionEvent.ACTION_UP, keeper.screenWidth / 2, keeper.screenHeight - 80);
			Microphone.amplitude = 32767;
			frames(view, 10);
			assertEquals(View.GONE, game.findViewById(R.id.game_result_box).getVisibility());
		} finally {
			Microphone.busy = false;
		}
	}

	@Test
	public void aGhostThatReachesTheMatchIsGoneFromTheDarkScreen() throws Exception {
		MatchstickMysteryActivity game = play(7, false, MatchstickMysteryActivity.class);
		GameKeeper keeper = game.keeper;
		// Today's creature is the ghost, from the top left corner: one of the picks of a losing play.
		for (int i = keeper.updateList.size() - 1; i >= 0; i--) {
			if (keeper.updateList.get(i) instanceof IMessageListener) {
				keeper.updateList.remove(i);
			}
		}
		keeper.updateList.add(new GhostController(game, keeper, new Actor(keeper.resourceManager.getBitmap("ghost"), 0, 0), 0,
				MatchstickController.getMatchHeadOffset()));
		View view = gameView(game, R.id.game_surface);
		int w = keeper.screenWidth, h = keeper.screenHeight;
		frames(view, 1);
		touch(view, MotionEvent.ACTION_DOWN, w / 2 + 70, h / 2 + 150);
		touch(view, MotionEvent.ACTION_MOVE, w / 2 + 70, 50);
		frames(view, 1);
		touch(view, MotionEvent.ACTION_MOVE, w / 2, h - 60);
		frames(view, 160);
		finish(game, view, false);
		assertTrue(keeper.backgroundDrawList.toString(), keeper.backgroundDrawList.isEmpty());
	}

	/** Drags the match up to the box and across its striker, then looks over the dark screen row by row. */
	private static void search(MatchstickMysteryActivity game, boolean win) throws Exception {
		View view = gameView(game, R.id.game_surface);
		int w = game.keeper.screenWidth, h = game.keeper.screenHeight;
		frames(view, 1);
		touch(view, MotionEvent.ACTION_DOWN, w / 2 + 70, h / 2 + 150);
		touch(view, MotionEvent.ACTION_MOVE, w / 2 + 70, 50);
		frames(view, 1);
		assertEquals(View.VISIBLE, game.findViewById(R.id.move_match).getVisibility());
		for (int pass = 0; pass < 3 && !game.keeper.isGameEnd; pass++) {
			for (int y = 0; y < h; y += 150) {
				for (int x = 0; x < w; x += 10) {
					touch(view, MotionEvent.ACTION_MOVE, x, y);
					frames(view, 1);
				}
			}
		}
		finish(game, view, win);
	}

	/** Presses Play, taps the wheel (which does not spin it), then swipes it: a win clockwise, a loss the other way. */
	private static void spin(boolean win) throws Exception {
		WheelOfFortuneActivity game = play(3, win, WheelOfFortuneActivity.class);
		View view = gameView(game, R.id.game_view);
		GameKeeper keeper = ReflectionHelpers.getField(game, "keeper");
		int w = keeper.screenWidth, h = keeper.screenHeight;
		frames(view, 1);
		touch(view, MotionEvent.ACTION_DOWN, w / 2, h - 50);
		touch(view, MotionEvent.ACTION_UP, w / 2, h - 50);
		assertNotNull(game.findViewById(R.id.curtain_left_iv).getAnimation());
		Actor wheel = ((WheelController) ReflectionHelpers.getField(game, "wheelCtlr")).getActor();
		touch(view, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		touch(view, MotionEvent.ACTION_UP, w / 2, h / 2);
		frames(view, 5);
		assertEquals(0f, wheel.rotation, 0f);
		touch(view, MotionEvent.ACTION_DOWN, win ? 0 : w, h / 2);
		touch(view, MotionEvent.ACTION_UP, w / 2, h);
		finish(game, view, win);
		float r = wheel.rotation;
		assertEquals(0f, wheel.rotationalVelocity, 0f);
		assertTrue(r + "", win ? r > 282.5f && r < 302.5f : r <= 272.5f || r >= 312.5f);
	}

	/** Starts the microphone from the instruction screen's button: below the threshold nothing stirs, a blow sends the leaves up. */
	private static void blow(boolean win) throws Exception {
		WindyDayActivity game = play(6, win, WindyDayActivity.class);
		View view = gameView(game, R.id.game_view);
		GameKeeper keeper = ReflectionHelpers.getField(game, "keeper");
		int w = keeper.screenWidth, h = keeper.screenHeight;
		// The instruction screen is drawn a few frames before Start, as on a device.
		frames(view, 3);
		touch(view, MotionEvent.ACTION_DOWN, w / 2, h - 80);
		touch(view, MotionEvent.ACTION_UP, w / 2, h - 80);
		Microphone.amplitude = 20000;
		frames(view, 10);
		assertEquals(View.GONE, game.findViewById(R.id.game_result_box).getVisibility());
		float[] before = new float[keeper.leaves.size()];
		for (int i = 0; i < before.length; i++) {
			before[i] = keeper.leaves.get(i).yPos;
		}
		assertEquals(15, before.length);
		Microphone.amplitude = 32767;
		finish(game, view, win);
		for (int i = 0; i < before.length; i++) {
			assertTrue(keeper.leaves.get(i).yPos < before[i]);
		}
	}

	private static View gameView(Activity game, int layout) {
		return ((ViewGroup) game.findViewById(layout)).getChildAt(0);
	}

	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The screen redrawn n times, 20 ms apart: each draw is one tick of the game. */
	private static void frames(View view, int n) {
		Canvas canvas = new Canvas();
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			view.draw(canvas);
		}
	}

	/** Plays on until the result shows: the play spent once, and redeem for a win or a deal for a loss. */
	private static void finish(Activity game, View view, boolean win) throws Exception {
		View result = game.findViewById(R.id.game_result_box);
		for (int i = 0; i < 2000 && result.getVisibility() != View.VISIBLE; i++) {
			frames(view, 1);
		}
		assertEquals(View.VISIBLE, result.getVisibility());
		waitFor(() -> StandInService.requests().toString().contains("action=spend_play"));
		assertEquals(1, StandInService.requests().toString().split("action=spend_play").length - 1);
		assertEquals(win ? View.VISIBLE : View.GONE, game.findViewById(R.id.redeem_button).getVisibility());
		assertEquals(win ? 0 : 1, ((ViewGroup) game.findViewById(R.id.deal)).getChildCount());
		if (win) {
			game.findViewById(R.id.redeem_button).performClick();
			follow(game, GameRedeemActivity.class);
		}
	}
}
