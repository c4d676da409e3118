package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import stubs.StandInService;

public class MallInfoTest extends AppDriver {

	@Test
	public void mallInfoShowsHoursPhoneMapLatestPostAndAbout() throws Exception {
		final MallInfoActivity info = openTile(startApp(), "Mall Info", MallInfoActivity.class);
		assertEquals(7, ((ViewGroup) info.findViewById(R.id.mall_time_box)).getChildCount()
				+ ((ViewGroup) info.findViewById(R.id.mall_time_box2)).getChildCount());
		assertEquals("(225) 555-0100", text(info, R.id.phone));
		info.findViewById(R.id.phone).performClick();
		assertEquals("tel:(225) 555-0100", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.webMap).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shadowOf(info).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?q="));

		waitFor(() -> info.findViewById(R.id.facebook_contents).getVisibility() == View.VISIBLE);
		assertEquals("Our Fall Fashion Show is this weekend in Court B. See you there!", text(info, R.id.facebook_title));
		assertEquals("By: The Club Mall", text(info, R.id.facebook_postby));
		assertEquals("7 Comments", text(info, R.id.facebook_comment));

		info.findViewById(R.id.about_the_club_relative_layout).performClick();
		follow(info, AboutActivity.class);
	}

	@Test
	public void mallInfoOpensWhenTheServiceSentNoPhone() throws Exception {
		StandInService.setLocationInfoWithout("phone");
		MallInfoActivity info = openTile(startApp(), "Mall Info", MallInfoActivity.class);
		assertEquals("", text(info, R.id.phone));
	}

	@Test
	public void mapAndServiceTilesOpenTheMallMapAndThePage() throws Exception {
		VenueOverviewActivity home = startApp();
		VenueMapActivity map = openTile(home, "Map", VenueMapActivity.class);
		assertTrue(shadowOf((WebView) map.findViewById(R.id.map_view)).getLastLoadDataWithBaseURL().data
				.contains("https://service.example/images/640x480/mall_map.png"));

		tile(home, "Club Rewards").getButton().performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://service.example/pages/club-rewards.html", page.getDataString());
	}
}
