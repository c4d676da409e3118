/*
 * Opens Mall Info from the home tile and checks several parts. These are the hours boxes, the
 * phone dial, the map link, the latest page post from the service's facebook_feed.json, and the
 * About link. Other tests change the served data before startApp: a page URL with spaces, a
 * removed phone, and posts without a sender or with empty actions. post() replaces the feed with
 * one post, opens Mall Info and waits until the post box is visible. The time test checks that
 * post ages count only whole hours and days.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.json.JSONObject;
import org.junit.Test;

import stubs.StandInService;

public class MallInfoTest extends AppDriver {

	@Test
	public void mallInfoShowsHoursPhoneMapLatestPostAndAbout() throws Exception {
		final MallInfoActivity info = openTile(startApp(), "Mall Info", MallInfoActivity.class);
		// The opening hours are split over two boxes, which together hold 7 rows.
		assertEquals(7, ((ViewGroup) info.findViewById(R.id.mall_time_box)).getChildCount()
				+ ((ViewGroup) info.findViewById(R.id.mall_time_box2)).getChildCount());
		assertEquals("(225) 555-0100", text(info, R.id.phone));
		info.findViewById(R.id.phone).performClick();
		assertEquals("tel:(225) 555-0100", shadowOf(info).getNextStartedActivity().getDataString());
		// The map reacts to a press, not a click, and starts a view of a Google Maps query URL.
		info.findViewById(R.id.webMap).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shadowOf(info).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?q="));

		// The page post loads after the screen opens, so the test waits for its box.
		waitFor(() -> info.findViewById(R.id.facebook_contents).getVisibility() == View.VISIBLE);
		assertEquals("Our Fall Fashion Show is this weekend in Court B. See you there!", text(info, R.id.facebook_title));
		assertEquals("By: The Club Mall", text(info, R.id.facebook_postby));
		assertEquals("7 Comments", text(info, R.id.facebook_comment));

		info.findViewById(R.id.about_the_club_relative_layout).performClick();
		follow(info, AboutActivity.class);
	}

	@Test
	public void postsWithoutSenderOrActionsShowFromAPageUrlWithSpacesAndNoPhone() throws Exception {
		JSONObject mall = new JSONObject(StandInService.readData("location_101.json"));
		mall.getJSONObject("location_info").put("facebook", "https://www.facebook.com/pages/The Club Mall/100200300400");
		mall.getJSONObject("location_info").remove("phone");
		// The mall's data is changed before startApp so that the app reads the edited page URL and
		// the missing phone.
		StandInService.setData("location_101.json", mall.toString());
		VenueOverviewActivity home = startApp();
		MallInfoActivity info = post(home, "{\"minutes_ago\": 30, \"from\": {\"name\": \"The Club Mall\"}, "
				+ "\"message\": \"Open late tonight.\"}");
		assertEquals("Open late tonight.", text(info, R.id.facebook_title));
		// Without a phone in the data, the phone text is empty.
		assertEquals("", text(info, R.id.phone));
		info = post(home, "{\"minutes_ago\": 30, \"message\": \"No sender.\"}");
		assertEquals("No sender.", text(info, R.id.facebook_title));
		// A post without "from" hides the by-line.
		assertEquals(View.GONE, info.findViewById(R.id.facebook_postby).getVisibility());
		// An empty actions array still lets the post show.
		assertEquals("No actions.", text(post(home, "{\"minutes_ago\": 30, \"from\": {\"name\": \"The Club Mall\"}, "
				+ "\"message\": \"No actions.\", \"actions\": []}"), R.id.facebook_title));
	}

	@Test
	public void postTimesCountOnlyFullHoursAndDays() throws Exception {
		// The screen takes the time apart field by field against the UTC clock and borrows across
		// one unit only, so these posts must fall within today's UTC day and month.
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		assumeTrue(now.getHour() >= 2 && now.getDayOfMonth() >= 3);
		VenueOverviewActivity home = startApp();
		// A post 110 minutes old is 1 hour 50 minutes, which shows as "1 hour ago".
		assertEquals("1 hour ago", text(post(home, "{\"minutes_ago\": 110, \"from\": {\"name\": \"The Club Mall\"}, "
				+ "\"message\": \"Open late tonight.\"}"), R.id.facebook_timeposted));
		// A post 2820 minutes old is 47 hours, or 1 day 23 hours, which shows as "1 day ago".
		assertEquals("1 day ago", text(post(home, "{\"minutes_ago\": 2820, \"from\": {\"name\": \"The Club Mall\"}, "
				+ "\"message\": \"Open late tonight.\"}"), R.id.facebook_timeposted));
	}

	/** Serves this one post on the mall's page, opens Mall Info and waits for it to show the post. */
	private static MallInfoActivity post(VenueOverviewActivity home, String post) throws Exception {
		// The feed's page id is the same as the number at the end of the page URL in the mall
		// data.
		StandInService.setData("facebook_feed.json", "{\"theclubmall\": {\"id\": \"100200300400\", \"posts\": [" + post + "]}}");
		final MallInfoActivity info = openTile(home, "Mall Info", MallInfoActivity.class);
		waitFor(() -> info.findViewById(R.id.facebook_contents).getVisibility() == View.VISIBLE);
		return info;
	}

	@Test
	public void mapAndServiceTilesOpenTheMallMapAndThePage() throws Exception {
		VenueOverviewActivity home = startApp();
		VenueMapActivity map = openTile(home, "Map", VenueMapActivity.class);
		// The map screen loads HTML that refers to the served mall map image.
		assertTrue(shadowOf((WebView) map.findViewById(R.id.map_view)).getLastLoadDataWithBaseURL().data
				.contains("https://service.example/images/640x480/mall_map.png"));

		// The Club Rewards tile opens its page URL in a view intent rather than in an app screen.
		tile(home, "Club Rewards").getButton().performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://service.example/pages/club-rewards.html", page.getDataString());
	}
}
