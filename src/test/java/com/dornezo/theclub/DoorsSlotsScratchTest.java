package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornezo.theclub.data.GameConfig;

import org.junit.Test;

import stubs.StandInService;

public class DoorsSlotsScratchTest extends PlayADayDriver {

	@Test
	public void aDoorOpensOnThePrize() throws Exception {
		// play() also asserts that the tile leads to this game class, so a wrong game type fails
		// there.
		PlayADayDoorsActivity game = play(1, true, PlayADayDoorsActivity.class);
		game.findViewById(R.id.door_middle).performClick();
		// On a winning play, the door that was tapped opens on the prize bitmap itself.
		assertSame(prize(), shown(game, R.id.door_middle));
		result(game, true);
	}

	@Test
	public void aDoorOpensOnAMiss() throws Exception {
		PlayADayDoorsActivity game = play(1, false, PlayADayDoorsActivity.class);
		game.findViewById(R.id.door_left).performClick();
		// A second door is tapped after the first. result() then checks that only one play was
		// spent.
		game.findViewById(R.id.door_right).performClick();
		assertNotEquals(prize(), shown(game, R.id.door_left));
		result(game, false);
	}

	@Test
	public void theReelsStopOnThreePrizes() throws Exception {
		PlayADaySlotsActivity game = play(4, true, PlayADaySlotsActivity.class);
		game.findViewById(R.id.spin_button).performClick();
		result(game, true);
		// A win needs all three reels to stop on the same prize object.
		for (int reel : new int[] { R.id.reel_left, R.id.reel_middle, R.id.reel_right }) {
			assertSame(prize(), shown(game, reel));
		}
	}

	@Test
	public void theReelsStopOnAMix() throws Exception {
		PlayADaySlotsActivity game = play(4, false, PlayADaySlotsActivity.class);
		game.findViewById(R.id.spin_button).performClick();
		result(game, false);
		Bitmap left = shown(game, R.id.reel_left), middle = shown(game, R.id.reel_middle);
		// A loss must not show one image on all three reels. The check is by reference, because
		// the bitmaps come from one shared map.
		assertFalse(left == middle && middle == shown(game, R.id.reel_right));
	}

	@Test
	public void scratchingTheWholeCardShowsAWin() throws Exception {
		result(scratch(true), true);
	}

	@Test
	public void scratchingTheWholeCardShowsALoss() throws Exception {
		result(scratch(false), false);
	}

	/** Plays the scratch card, one stroke over its six regions, which spends the play at its start. */
	private static Activity scratch(boolean win) throws Exception {
		PlayADayScratchActivity game = play(5, win, PlayADayScratchActivity.class);
		final View card = game.findViewById(R.id.scratch_view);
		// Touch coordinates come from the card's size, so the check waits until the card has been
		// laid out.
		waitFor(() -> card.getWidth() > 0);
		float w = card.getWidth(), h = card.getHeight();
		long t = SystemClock.uptimeMillis();
		// The card is treated as a 3 by 2 grid, and the finger goes down at the centre of the
		// top-left cell.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 6, h / 4, 0));
		// The stroke continues only after the spend_play request is seen. This ties the spend to
		// the touch-down rather than to the finish.
		waitFor(() -> StandInService.requests().toString().contains("action=spend_play"));
		// The moves visit the centres of all six cells: x at w/6, w/2 and 5w/6, and y at h/4 and
		// 3h/4. For a 300×200 card that is x 50, 150, 250 and y 50, 150.
		for (float y : new float[] { h / 4, 3 * h / 4 }) {
			for (float x : new float[] { w / 6, w / 2, 5 * w / 6 }) {
				card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
			}
		}
		// The finger lifts on the last cell visited, the bottom-right centre.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5 * w / 6, 3 * h / 4, 0));
		return game;
	}

	private static Bitmap prize() {
		return PrepareGameFragment.getGameBitmaps().get(GameConfig.getInstance().getGoodImages().get(0));
	}

	private static Bitmap shown(Activity game, int id) {
		return ((BitmapDrawable) ((ImageView) game.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The result the service's outcome calls for, after one spent play. */
	private static void result(Activity game, boolean win) throws Exception {
		awaitResult(game);
		// Splitting on the marker gives one more piece than there are matches. For example, "a
		// action=spend_play b" splits into 2 pieces, so 1 match.
		assertEquals(1, StandInService.requests().toString().split("action=spend_play").length - 1);
		assertEquals(win ? View.VISIBLE : View.GONE, game.findViewById(R.id.redeem_button).getVisibility());
		assertEquals(win ? 0 : 1, ((ViewGroup) game.findViewById(R.id.deal)).getChildCount());
	}
}
