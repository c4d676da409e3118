/*
 * Tests of the sales and events lists: their served order, re-sorting through pick, search
 * filtering, favourites shown first, the detail screen's calendar and favourite menu items, a sale
 * with no start date, and the new-event indicators. The data comes from StandInService's location
 * JSON, and one test edits it before the app starts. Screens are opened and driven with helpers
 * inherited from AppDriver.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.dornezo.theclub.data.Sale;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

import stubs.StandInService;

public class PromoTest extends AppDriver {

	@Test
	public void salesAndEventsSortedByNameDatesAndSearched() throws Exception {
		VenueOverviewActivity home = startApp();
		VenuePromoActivity sales = openTile(home, "Sales", VenuePromoActivity.class);
		ListView list = sales.getListView();
		// Without a pick, the sales keep the order in which they are served.
		assertEquals(Arrays.asList("Sidewalk Sale", "Gift card bonus", "20% off headphones", "Buy one, get one half off"),
				rows(list));
		// Sort option 2 reorders the same four sales.
		pick(sales, 2);
		assertEquals(Arrays.asList("Sidewalk Sale", "20% off headphones", "Buy one, get one half off", "Gift card bonus"),
				rows(list));

		// The SearchView is reached through the action view of the search item on the menu that
		// tapMenuItem returns.
		SearchView search = (SearchView) tapMenuItem(sales, R.id.search).findItem(R.id.search).getActionView();
		search.setQuery("headphones", true);
		// Filtering does not finish at once, so the test waits for the filtered rows.
		waitFor(() -> rows(list).equals(Arrays.asList("20% off headphones")));

		VenuePromoActivity events = openTile(home, "Events", VenuePromoActivity.class);
		// With option 1, the events come out in alphabetical order.
		pick(events, 1);
		assertEquals(Arrays.asList("Fall Fashion Show", "Kids Craft Corner", "Movie Marathon Night"),
				rows(events.getListView()));
	}

	@Test
	public void salesSearchShowsOnlyTheFavouritesItFinds() throws Exception {
		VenueOverviewActivity home = startApp();
		// Sales 1001 and 1003 are marked as favourites before the list opens.
		favourites("Sale", 1001, 1003);
		VenuePromoActivity sales = openTile(home, "Sales", VenuePromoActivity.class);
		ListView list = sales.getListView();
		SearchView search = (SearchView) tapMenuItem(sales, R.id.search).findItem(R.id.search).getActionView();
		search.setQuery("headphones", true);
		// Only the favourite that matches appears. It shows twice, once with the "Favorites:"
		// prefix and once with "Sale:", and the unmatched favourite is left out.
		waitFor(() -> rows(list).equals(Arrays.asList("Favorites: 20% off headphones", "Sale: 20% off headphones")));
	}

	@Test
	public void saleDetailGoesToTheCalendarAndTheFavourites() throws Exception {
		VenueOverviewActivity home = startApp();
		VenuePromoActivity sales = openTile(home, "Sales", VenuePromoActivity.class);
		// Row 0 is the Sidewalk Sale, sale 1001.
		clickRow(sales.getListView(), 0);
		PromoDetailActivity detail = follow(sales, PromoDetailActivity.class);
		assertEquals("Sidewalk Sale", text(detail, R.id.title));
		assertEquals("Deals from dozens of stores in the center court.", text(detail, R.id.info));

		Sale sale = Sale.getSaleById("1001");
		tapMenuItem(detail, R.id.calendarMenuItem);
		Intent calendar = shadowOf(detail).getNextStartedActivity();
		// The calendar intent carries the sale's start and end as epoch milliseconds.
		assertEquals(sale.getStartDate().getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(sale.getEndDate().getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

		// After favouriting, the reopened list starts with the sale twice, prefixed, followed by
		// the usual order.
		tapMenuItem(detail, R.id.favoritessMenuItem);
		sales = openTile(home, "Sales", VenuePromoActivity.class);
		assertEquals(Arrays.asList("Favorites: Sidewalk Sale", "Sale: Sidewalk Sale", "Gift card bonus",
				"20% off headphones", "Buy one, get one half off"), rows(sales.getListView()));
	}

	@Test
	public void saleWithoutAStartDateIsListedAndGoesToTheCalendar() throws Exception {
		JSONObject mall = new JSONObject(StandInService.readData("location_101.json"));
		// The first sale's start_date_in_days is removed from the served JSON before startApp, so
		// the app loads the edited data.
		mall.getJSONArray("sales").getJSONObject(0).remove("start_date_in_days");
		StandInService.setData("location_101.json", mall.toString());
		VenuePromoActivity sales = openTile(startApp(), "Sales", VenuePromoActivity.class);
		pick(sales, 1);
		assertEquals(Arrays.asList("Sidewalk Sale", "Buy one, get one half off", "20% off headphones", "Gift card bonus"),
				rows(sales.getListView()));

		clickRow(sales.getListView(), 0);
		PromoDetailActivity detail = follow(sales, PromoDetailActivity.class);
		tapMenuItem(detail, R.id.calendarMenuItem);
		Intent calendar = shadowOf(detail).getNextStartedActivity();
		// With no start date, the begin-time extra is left out entirely, while the end time is
		// still sent.
		assertFalse(calendar.hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME));
		assertEquals(Sale.getSaleById("1001").getEndDate().getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void openingEveryEventClearsItsNewFlagAndTheHomeIndicator() throws Exception {
		VenueOverviewActivity home = startApp();
		View indicator = tile(home, "Events").findViewById(R.id.tile_item_indicator);
		// The Events tile indicator shows while unopened events exist.
		assertEquals(View.VISIBLE, indicator.getVisibility());

		for (int i = 0; i < 3; i++) {
			VenuePromoActivity events = openTile(home, "Events", VenuePromoActivity.class);
			ListView list = events.getListView();
			assertEquals(View.VISIBLE, newIndicator(list, i));
			clickRow(list, i);
			follow(events, PromoDetailActivity.class);
			// A freshly built row shows the event's new indicator cleared once its detail has
			// opened.
			assertEquals(View.INVISIBLE, newIndicator(list, i));
		}
		// Pausing and resuming home makes it redraw the tile, and with all three events opened the
		// indicator is gone.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		assertEquals(View.INVISIBLE, indicator.getVisibility());
	}

	/**
	 * The row is built from the adapter with no view to reuse, so it reflects the adapter's
	 * current state.
	 */
	private static int newIndicator(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.new_event_indicator).getVisibility();
	}
}
