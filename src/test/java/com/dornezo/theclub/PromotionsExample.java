package com.dornezo.theclub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.view.KeyEvent;

import com.torraro.mobile.eprizemobilesdk.EPZPromoLibrary;
import com.torraro.mobile.eprizemobilesdk.EPZPromoWebViewController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInService;

/**
 * How a calling app uses the promotions SDK, with Robolectric as its host and the stand-in services
 * in place of the promotions and analytics services: configure, fetch the active promotions, launch
 * one. Run it with: mvn -B -ntp test -Dtest=PromotionsExample
 */
public class PromotionsExample extends AppDriver {

	/** This example's own placeholder: a calling app passes the client key it was given. */
	private static final String CLIENT_KEY = "EXAMPLE-CLIENT-KEY";

	/**
	 * Set by the listener once the fetch returns; null until then, which is what the wait below
	 * polls.
	 */
	private String[] promotionKeys;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		EPZPromoLibrary promotions = EPZPromoLibrary.getInstance();
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("clientKey", CLIENT_KEY);
		options.put("appContext", app);
		promotions.configure(options);
		promotions.setListener(new EPZPromoLibrary.EPZListener() {
			public void promotionConfigurationsRetrieved(String[] configKeys) { promotionKeys = configKeys; }
			public void promotionConfigurationsFailedWithError(Exception error) { System.out.println("Fetch failed: " + error); }
			public void promoWebViewDidClose() { System.out.println("Promotion closed"); }
			public void webViewDidFireEvent(String eventName, JSONObject data) { }
		});

		promotions.fetchPromotionConfigurations();
		waitFor(() -> promotionKeys != null);
		String inApp = null;
		// Columns are read by position, as the print labels them. The last promotion whose column
		// 7 is "false" is the one launched in the app; if there is none, inApp stays null.
		Cursor c = promotions.getConfigurationsCursor();
		while (c.moveToNext()) {
			System.out.println("Promotion " + c.getString(1) + ": " + c.getString(5) + " (" + c.getString(2)
					+ "), in the browser: " + c.getString(7) + ", ends " + c.getString(8));
			if (c.getString(7).equals("false")) inApp = c.getString(1);
		}

		promotions.launchPromotionForKey(inApp);
		// Launching only records a started intent. Robolectric does not create the activity, so it
		// is built from that intent.
		EPZPromoWebViewController page = Robolectric.buildActivity(EPZPromoWebViewController.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		System.out.println("Launched " + inApp + " in " + page.getClass().getSimpleName() + ": "
				+ promotions.promotionConfigurationForKey(inApp).getEndpointURL());
		// the user leaves the page with Back
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// Analytics are posted asynchronously; this waits until at least two events have arrived.
		waitFor(() -> StandInService.analyticsEvents().size() >= 2);
		System.out.println("Analytics posted: " + StandInService.analyticsEvents());
	}
}
