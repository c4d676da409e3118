package com.torraro.mobile.eprizemobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dornezo.theclub.AppDriver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInService;

public class EPZPromoLibraryTest extends AppDriver {

	/**
	 * The library is one shared instance; only beforeAFetchNoPromotionIsFoundOrListed replaces it,
	 * by clearing its static field.
	 */
	private final EPZPromoLibrary library = EPZPromoLibrary.getInstance();
	private final Map<String, Object> options = new HashMap<String, Object>();
	/**
	 * The three fields below stay null or false until the listener fires, and tests wait on that
	 * change. keys holds the fetched configuration keys, failure the fetch error, and closed
	 * whether the web view closed.
	 */
	private String[] keys;
	private Exception failure;
	private boolean closed;

	@Before
	public void configure() throws Exception {
		// Both options are needed by configure; removing clientKey makes configure throw "No
		// Client Key Set".
		options.put("clientKey", "EXAMPLE-CLIENT-KEY");
		options.put("appContext", RuntimeEnvironment.getApplication());
		library.configure(options);
		library.setListener(new EPZPromoLibrary.EPZListener() {
			public void promoWebViewDidClose() { closed = true; }
			public void promotionConfigurationsRetrieved(String[] configKeys) { keys = configKeys; }
			public void promotionConfigurationsFailedWithError(Exception error) { failure = error; }
			public void webViewDidFireEvent(String eventName, JSONObject data) { }
		});
	}

	/** The analytics events this device posted under the given name. */
	private static List<JSONObject> events(String name) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String body : StandInService.analyticsEvents()) {
			JSONObject event = new JSONObject(body);
			// The service stores every posted body, so only events naming this device's uuid are
			// counted.
			if (event.getString("event").equals(name) && event.getString("device_uuid").equals(EPZDataStore.getInstance().uuid)) {
				found.add(event);
			}
		}
		return found;
	}

	@Test
	public void configureKeepsOneDeviceUuidAndReportsInstallAndOpens() throws Exception {
		String uuid = EPZDataStore.getInstance().uuid;
		// A second configure must reuse the stored uuid. Together with the @Before call this gives
		// two appopen events but only one appinitialize.
		library.configure(options);
		assertEquals(uuid, EPZDataStore.getInstance().uuid);
		waitFor(() -> events("appopen").size() == 2 && events("appinitialize").size() == 1);

		options.remove("clientKey");
		try {
			library.configure(options);
			fail();
		} catch (Exception e) {
			assertEquals("No Client Key Set", e.getMessage());
		}
	}

	@Test
	public void fetchGivesTheActivePromotionsAndReportsAFailure() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a device in another zone than the service's UTC
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			library.fetchPromotionConfigurations();
			waitFor(() -> keys != null);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(new HashSet<String>(Arrays.asList("summer-sweeps", "style-quiz")), new HashSet<String>(Arrays.asList(keys)));
		// style-quiz ends in 14 days
		assertEquals(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14), library.promotionConfigurationForKey("style-quiz").getEndDate().getTime(), 60000);
		// The cursor has one row per fetched key. Values are read by column name, and
		// openInNativeBrowser comes back as the string "true".
		Cursor c = library.getConfigurationsCursor();
		assertEquals(2, c.getCount());
		while (c.moveToNext()) {
			if (c.getString(c.getColumnIndex("configKey")).equals("summer-sweeps")) {
				assertEquals("sweepstakes", c.getString(c.getColumnIndex("configType")));
				assertEquals("Summer Sweepstakes", c.getString(c.getColumnIndex("promoTitle")));
				assertEquals("true", c.getString(c.getColumnIndex("openInNativeBrowser")));
				assertTrue(c.getString(c.getColumnIndex("assetURLs")).contains("summer_sweeps_banner.png"));
			}
		}

		// With the service stopped, a fetch reports through
		// promotionConfigurationsFailedWithError, which sets failure.
		StandInService.stop();
		library.fetchPromotionConfigurations();
		waitFor(() -> failure != null);
	}

	@Test
	public void launchOpensThePageInTheWebViewOrInTheBrowser() throws Exception {
		library.fetchPromotionConfigurations();
		waitFor(() -> keys != null);
		library.launchPromotionForKey("style-quiz");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		EPZPromoWebViewController page = Robolectric.buildActivity(EPZPromoWebViewController.class, next).setup().get();
		// the controller's toolbar id 11; the toolbar's back 0, forward 1, refresh 2, close 3
		ViewGroup toolbar = page.findViewById(11);
		ViewGroup buttons = (ViewGroup) toolbar.getChildAt(0);
		// The loading icon is the last child of the button row; refresh is looked up by its id.
		View loadingIcon = buttons.getChildAt(buttons.getChildCount() - 1), refresh = toolbar.findViewById(2);
		// The web view is the first child of the first view beside the toolbar.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) toolbar.getParent()).getChildAt(0)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL carries the campaign parameters and ends with this device's uuid.
		assertEquals("https://torraro.promo.torraro.com/pages/style-quiz.html?source=app&utm_source=The+Club&utm_medium=contest"
				+ "&utm_campaign=Style+Quiz&utm_content=style-quiz&app_uuid=" + EPZDataStore.getInstance().uuid, url);

		// The WebViewClient callbacks are driven by hand. A started page shows the loading icon
		// and hides refresh, and a finished page shows refresh again. With no history, back and
		// forward stay disabled.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		assertEquals(View.VISIBLE, loadingIcon.getVisibility());
		assertEquals(View.GONE, refresh.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertFalse(toolbar.findViewById(0).isEnabled());
		assertFalse(toolbar.findViewById(1).isEnabled());

		// the page opens a popup; then the page itself and the popup call window.close()
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// The popup's message targets the main looper and carries a WebViewTransport. The
		// controller adds the popup as a second child beside the page.
		chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, web.new WebViewTransport()));
		ViewGroup views = (ViewGroup) web.getParent();
		View popup = views.getChildAt(1);
		// Closing the main page while a popup is open leaves the popup in place. Closing the popup
		// removes it, leaving only the page.
		chrome.onCloseWindow(web);
		assertEquals(popup, views.getChildAt(1));
		chrome.onCloseWindow((WebView) popup);
		assertEquals(1, views.getChildCount());
		// The close button must both finish the activity and call promoWebViewDidClose.
		toolbar.findViewById(3).performClick();
		assertTrue(page.isFinishing());
		assertTrue(closed);

		// summer-sweeps is flagged to open in the native browser, so launching it sends an
		// ACTION_VIEW intent instead of starting the controller.
		library.launchPromotionForKey("summer-sweeps");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://torraro.promo.torraro.com/pages/summer-sweeps.html?utm_source=The+Club&"));

		// a promotion that is no longer served: the web view closes as it opens
		closed = false;
		// spring-contest is not among the fetched keys, yet the controller still starts and
		// finishes at once, reporting the close.
		library.launchPromotionForKey("spring-contest");
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(Robolectric.buildActivity(EPZPromoWebViewController.class, next).setup().get().isFinishing());
		assertTrue(closed);
	}

	@Test
	public void beforeAFetchNoPromotionIsFoundOrListed() throws Exception {
		// a newly started app, whose library has fetched nothing yet
		Field shared = EPZPromoLibrary.class.getDeclaredField("sharedLibrary");
		// Clearing the static field makes getInstance build a new library that has fetched
		// nothing.
		shared.setAccessible(true);
		shared.set(null, null);
		EPZPromoLibrary fresh = EPZPromoLibrary.getInstance();
		fresh.configure(options);
		assertNull(fresh.promotionConfigurationForKey("style-quiz"));
		assertEquals(0, fresh.getConfigurationsCursor().getCount());
	}

	@Test
	public void analyticsAreSentAsJsonAndAFailedSendIsRetried() throws Exception {
		// Only the @Before configure has run, so exactly one appopen is expected, and it has no
		// "sent" field.
		waitFor(() -> events("appopen").size() == 1);
		JSONObject open = events("appopen").get(0);
		assertEquals("Android", open.getString("device_platform"));
		assertEquals("The Club", open.getString("app_name"));
		assertFalse(open.has("sent"));

		// With the service down, the send made by this configure fails. The test waits until the
		// main looper has a task scheduled more than 1000 ms past now, the queued retry. It then
		// restarts the service and idles 10 minutes so the retry runs and the second appopen
		// arrives.
		StandInService.stop();
		library.configure(options);
		// the failed send is queued again with its retry a few seconds ahead
		waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
		StandInService.start();
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		waitFor(() -> events("appopen").size() == 2);
	}
}
