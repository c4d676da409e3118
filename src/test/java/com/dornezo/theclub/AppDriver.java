package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.widget.ButtonTile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInService;

/**
 * Runs the app as its host would, against the stand-in service: starts activities the way the app
 * starts them and lets its background tasks finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	@Before
	public void startService() {
		StandInService.start();
		// This runs before every test, with the service started before it is reset.
		StandInService.reset();
	}

	/** Lets the test's background tasks finish, so that none reaches into the next test. */
	@After
	public void finishTasks() throws Exception {
		// On Android this executor is a ThreadPoolExecutor, which gives access to the active count
		// and the queue.
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both are checked, because a queued task is not yet active.
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		// This delivers the results the last tasks posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Runs the main looper while background tasks work, until the condition holds. The clock moves
	 * on as the time passes, so delayed messages (Picasso's batches, the app's timeouts) are delivered.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 20 s of wall-clock time. The failure message lists
		// StandInService.requests() to show where the run stalled.
		long end = System.currentTimeMillis() + 20000;
		// What is already due runs first, so a condition that already holds returns without
		// sleeping.
		ShadowLooper.idleMainLooper();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; the service saw " + StandInService.requests());
			}
			// The sleep gives the background threads time to work. The looper clock then moves on
			// by the same 20 ms, so delayed messages come due.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits for the activity to start another one, then starts that one as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(final Activity from, Class<T> to) throws Exception {
		final Intent[] next = new Intent[1];
		// The intent is taken, not peeked, so a later follow waits for the next start. The
		// one-element array lets the lambda assign it.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(to.getName(), next[0].getComponent().getClassName());
		// setup() takes the new activity through create, start and resume and makes it visible.
		return (T) Robolectric.buildActivity(to, next[0]).setup().get();
	}

	/**
	 * Launches the splash and follows the app's own navigation to the home screen, once it has
	 * loaded the mall's content; the email sign-up it may offer is declined.
	 */
	public static VenueOverviewActivity startApp() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The order matters: follow the splash, wait for loading, then deal with the sign-up.
		return emailSignupDeclined(loaded(follow(splash, VenueOverviewActivity.class)));
	}

	/**
	 * Waits until the home screen has decided whether to offer the email sign-up, and takes the
	 * sign-up it may have opened out of the way, as if the user had declined it.
	 */
	private static VenueOverviewActivity emailSignupDeclined(VenueOverviewActivity home) throws Exception {
		final CountDownLatch tasksDone = new CountDownLatch(1);
		// A marker queued on the serial executor runs only after every task queued there before
		// it. So once its count-down has happened, those tasks are done.
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
		waitFor(() -> tasksDone.getCount() == 0);
		// The tasks' results are delivered on the main thread before looking for a started
		// sign-up.
		ShadowLooper.idleMainLooper();
		// Peeking leaves any other started screen for the caller to follow.
		Intent next = shadowOf(home).peekNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(SignupActivity.class.getName())) {
			// Taking the intent out of the queue means the sign-up is never started.
			shadowOf(home).getNextStartedActivity();
		}
		return home;
	}

	public static VenueOverviewActivity loaded(final VenueOverviewActivity home) throws Exception {
		// The progress view going to GONE is what marks loading as finished.
		waitFor(() -> home.findViewById(R.id.venue_overview_progress).getVisibility() == View.GONE);
		return home;
	}

	/** Stores these ids of one type (Tenant, Sale or Event) as the mall's favourites, as their detail screens do. */
	public static void favourites(String type, Integer... ids) {
		// The map is keyed by id, so a repeated id is stored only once.
		HashMap<Integer, String> favorites = new HashMap<Integer, String>();
		for (Integer id : ids) {
			favorites.put(id, type);
		}
		// The favourites are written for whichever property is current at the time of the call.
		FavoriteHelper.writeFavorites(TheClubApplication.getContext(), favorites, TheClubApplication.getCurrentPropertyId());
	}

	/** The home screen's tile of that title. */
	public static ButtonTile tile(VenueOverviewActivity home, String title) {
		ViewGroup tiles = (ViewGroup) home.findViewById(R.id.venue_overview_tiles);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			ButtonTile tile = (ButtonTile) tiles.getChildAt(i);
			// The match is against the exact text the tile shows.
			if (title.equals(((TextView) tile.findViewById(R.id.tile_button_text)).getText().toString())) {
				return tile;
			}
		}
		// A missing tile fails the test instead of returning null.
		throw new AssertionError("no tile " + title);
	}

	/** Taps the home screen's tile of that title and starts the screen it opens. */
	public static <T extends Activity> T openTile(VenueOverviewActivity home, String title, Class<T> to) throws Exception {
		tile(home, title).getButton().performClick();
		return follow(home, to);
	}

	/** Builds the screen's options menu as its action bar does, taps the item and returns the menu. */
	public static MenuBuilder tapMenuItem(final Activity activity, int id) {
		// A fresh menu is built on each call, so no item state carries over from an earlier tap.
		MenuBuilder menu = new MenuBuilder(activity);
		menu.setCallback(new MenuBuilder.Callback() {
			public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
				// The activity must implement these ActionBarSherlock listener interfaces, or the
				// casts fail.
				return ((ActionBarSherlock.OnMenuItemSelectedListener) activity)
						.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			public void onMenuModeChange(MenuBuilder m) {
			}
		});
		((ActionBarSherlock.OnCreatePanelMenuListener) activity).onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		menu.performIdentifierAction(id, 0);
		return menu;
	}

	/** The list's rows as the screen draws them: "header: title", or the title alone. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time.
			View row = list.getAdapter().getView(i, null, list);
			TextView header = (TextView) row.findViewById(R.id.header);
			// A header that is hidden or gone both count as no header.
			rows.add((header.getVisibility() == View.VISIBLE ? header.getText() + ": " : "")
					+ ((TextView) row.findViewById(R.id.title)).getText());
		}
		return rows;
	}

	/** Taps the list's row at that position. */
	public static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// This calls the list's item click listener with this row, position and id, as a real tap
		// would.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the item of the action bar's list and lets the screen draw, when the list reports the pick again. */
	public static void pick(SherlockListActivity activity, int position) {
		activity.getSupportActionBar().setSelectedNavigationItem(position);
		// The main looper moves on 100 ms, so the posted navigation callbacks run.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}
}
