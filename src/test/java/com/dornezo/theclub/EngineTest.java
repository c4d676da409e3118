/*
 * Checks engine rules outside any game: GameView's frame step, Actor motion with rotation
 * wrap-around, SAnimation frame stepping from its JSON asset, and MyButton's click on lift. The
 * frame step ticks the keeper's update list by the elapsed seconds and draws only the visible
 * items of the draw list. JUnit makes a new test instance for each method, so every test gets its
 * own keeper built on the Robolectric application.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.dornezo.theclub.fortunewheelsrc.GameView;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.IDrawable;
import com.dornezo.theclub.stsapi.MyButton;
import com.dornezo.theclub.stsapi.SAnimation;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules of the game engine that the games rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * The keeper's context and lists are what the GameView and SAnimation under test read.
	 */
	private final GameKeeper keeper = new GameKeeper(RuntimeEnvironment.getApplication());

	@Test
	public void eachFrameTicksTheUpdateListInSecondsAndDrawsTheVisibleItems() {
		Actor actor = new Actor(null, 0, 0);
		actor.setVelocity(100, 0);
		// Slot 0 counts draws of the visible item, and slot 1 counts draws of the hidden one.
		final int[] draws = new int[2];
		keeper.updateList.add(actor);
		keeper.drawList.add(drawable(draws, 0, true));
		keeper.drawList.add(drawable(draws, 1, false));
		GameView view = new GameView(keeper.context, keeper, null);
		view.draw(new Canvas());
		// The first draw is expected to draw nothing.
		assertEquals(0, draws[0]);
		// After 250 ms the actor, moving at 100 units per second, is expected at 0.25 × 100 = 25.
		ShadowSystemClock.advanceBy(Duration.ofMillis(250));
		view.draw(new Canvas());
		assertEquals(25f, actor.xPos, 0.001f);
		assertEquals(1, draws[0]);
		// The hidden item is never drawn.
		assertEquals(0, draws[1]);
	}

	@Test
	public void anActorMovesByItsVelocityAndKeepsItsRotationInOneTurn() {
		Actor actor = new Actor(null, 10, 20);
		actor.setVelocity(100, -40);
		actor.rotationalVelocity = -900;
		// Half a second from (10, 20) gives x = 10 + 100 × 0.5 = 60 and y = 20 − 40 × 0.5 = 0. The
		// rotation −900 × 0.5 = −450 is brought into one turn as −450 + 720 = 270.
		actor.tick(0.5f);
		assertEquals(60f, actor.xPos, 0.001f);
		assertEquals(0f, actor.yPos, 0.001f);
		assertEquals(270f, actor.rotation, 0.001f);
	}

	@Test
	public void anAnimationStepsThroughItsAssetFramesLoopingHoldingOrPaused() {
		// The expected indices fit the sixth argument as frames per second. 0.5 s × 6 = 3, then
		// 0.75 s × 6 = 4.5, which wraps past the last of 4 frames back to 0.
		SAnimation flame = new SAnimation(null, "flame_animation.json", keeper, 0, 0, true, 6, 1);
		assertEquals(4, flame.getFrameNum());
		flame.tick(0.5f);
		assertEquals(3, flame.getCurrentIndex());
		flame.tick(0.25f);
		assertEquals(0, flame.getCurrentIndex());
		SAnimation ghost = new SAnimation(null, "ghost_animation.json", keeper, 0, 0, false, 4, 1);
		// With looping off, the index is expected to stop at 2 rather than keep counting.
		ghost.tick(2f);
		assertEquals(2, ghost.getCurrentIndex());
		// While paused, the animation holds the given frame whatever time passes.
		ghost.setPause(true, 1);
		ghost.tick(2f);
		assertEquals(1, ghost.getCurrentIndex());
	}

	@Test
	public void aButtonClicksWhenTheFingerLiftsInsideIt() {
		MyButton button = new MyButton(new Bitmap[2], 100, 100, 50, 20);
		button.onTouch(null, touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertEquals(0, button.clickTimes);
		// A lift at (110, 105), after a press at (100, 100), counts as one click.
		button.onTouch(null, touch(MotionEvent.ACTION_UP, 110, 105));
		assertEquals(1, button.clickTimes);
		button.onTouch(null, touch(MotionEvent.ACTION_DOWN, 100, 100));
		// A lift outside the button does not click, and neither does a press outside with a lift
		// inside.
		button.onTouch(null, touch(MotionEvent.ACTION_UP, 100, 200));
		button.onTouch(null, touch(MotionEvent.ACTION_DOWN, 100, 200));
		button.onTouch(null, touch(MotionEvent.ACTION_UP, 100, 100));
		assertEquals(1, button.clickTimes);
	}

	private static MotionEvent touch(int action, float x, float y) {
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state, with both
		// times 0 here.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/** Counts its draws in draws[index]. */
	private static IDrawable drawable(final int[] draws, final int index, final boolean visible) {
		// Visibility is fixed when the drawable is made, and setVisible is ignored.
		return new IDrawable() {
			public void draw(Canvas canvas) {
				draws[index]++;
			}

			public boolean getVisible() {
				return visible;
			}

			public void setVisible(boolean v) {
			}
		};
	}
}
