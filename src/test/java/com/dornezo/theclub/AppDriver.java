package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;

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
		StandInService.reset();
	}

	/** Lets the test's background tasks finish, so that none reaches into the next test. */
	@After
	public void finishTasks() throws Exception {
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Runs the main looper while background tasks work, until the condition holds. The clock moves
	 * on as the time passes, so delayed messages (Picasso's batches, the app's timeouts) are delivered.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		ShadowLooper.idleMainLooper();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; the service saw " + StandInService.requests());
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits for the activity to start another one, then starts that one as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(final Activity from, Class<T> to) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(to.getName(), next[0].getComponent().getClassName());
		return (T) Robolectric.buildActivity(to, next[0]).setup().get();
	}

	/**
	 * Launches the splash and follows the app's own navigation to the home screen, once it has
	 * loaded the mall's content; the email sign-up it may offer is declined.
	 */
	public static VenueOverviewActivity startApp() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return emailSignupDeclined(loaded(follow(splash, VenueOverviewActivity.class)));
	}

	/**
	 * Waits until the home screen has decided whether to offer the email sign-up, and takes the
	 * sign-up it may have opened out of the way, as if the user had declined it.
	 */
	private static VenueOverviewActivity emailSignupDeclined(VenueOverviewActivity home) throws Exception {
		final CountDownLatch tasksDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
		waitFor(() -> tasksDone.getCount() == 0);
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(home).peekNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(SignupActivity.class.getName())) {
			shadowOf(home).getNextStartedActivity();
		}
		return home;
	}

	/** Picks an item of the activity's options menu, as the user does from its action bar. */
	public static void clickMenuItem(Activity activity, int id) {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	public static VenueOverviewActivity loaded(final VenueOverviewActivity home) throws Exception {
		waitFor(() -> home.findViewById(R.id.venue_overview_progress).getVisibility() == View.GONE);
		return home;
	}
}
