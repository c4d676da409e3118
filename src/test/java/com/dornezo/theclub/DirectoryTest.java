/*
 * Drives the store directory from the home screen's tiles and checks the rows it lists. The tests
 * cover the full list, a category pick, a name search that puts favourites first, the food list
 * reordering once a tenant is favourited, and a store's detail screen. Each test starts the app
 * again and compares rows as plain strings. In the expected rows, a section label such as
 * "Apparel: ", "Favorites: " or "Directory: " appears only on the first row of its section.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;

public class DirectoryTest extends AppDriver {

	@Test
	public void storesByCategoryFilteredAndSearchedByName() throws Exception {
		VenueOverviewActivity home = startApp();
		// Two tenants are stored as favourites before the directory opens. The search below finds
		// Denim Depot under both a Favorites and a Directory section, so it is one of them.
		favourites("Tenant", 2, 8);
		VenueDirectoryActivity directory = openTile(home, "Directory", VenueDirectoryActivity.class);
		ListView list = directory.getListView();
		// The unfiltered list is expected to hold 13 rows, and its first row carries the "Apparel:
		// " label.
		assertEquals(13, rows(list).size());
		assertEquals("Apparel: Denim Depot", rows(list).get(0));

		// Picking the second category narrows the rows to the two Apparel stores, labelled on the
		// first row only.
		pick(directory, 1);
		assertEquals(Arrays.asList("Apparel: Denim Depot", "Harbor Department Store"), rows(list));

		SearchView search = (SearchView) tapMenuItem(directory, R.id.search).findItem(R.id.search).getActionView();
		search.setQuery("denim", true);
		// The search result arrives later, so the check polls. The favourite shows once in each
		// section.
		waitFor(() -> rows(list).equals(Arrays.asList("Favorites: Denim Depot", "Directory: Denim Depot")));
		// An empty query that is not submitted is expected to give 12 rows, not the 13 seen on
		// opening. The search is then run again to check that it still filters after being
		// cleared.
		search.setQuery("", false);
		waitFor(() -> rows(list).size() == 12);
		search.setQuery("denim", true);
		waitFor(() -> rows(list).equals(Arrays.asList("Favorites: Denim Depot", "Directory: Denim Depot")));
		// Row 0 is the Favorites entry, and it opens that tenant's detail screen.
		clickRow(list, 0);
		assertEquals("Denim Depot", text(follow(directory, TenantDetailActivity.class), R.id.title));
	}

	@Test
	public void foodDirectoryListsFoodOutletsWithFavouritesFirst() throws Exception {
		VenueOverviewActivity home = startApp();
		// Only one favourite is stored, and the food list shows no section labels with it in
		// place.
		favourites("Tenant", 2);
		VenueDirectoryActivity food = openTile(home, "Food", VenueDirectoryActivity.class);
		assertEquals(Arrays.asList("Bayou Burger", "Pasta Piazza", "Sweet Scoops"), rows(food.getListView()));

		clickRow(food.getListView(), 1);
		// Favouriting the middle row, Pasta Piazza, from its detail screen's menu adds it to the
		// favourites.
		tapMenuItem(follow(food, TenantDetailActivity.class), R.id.favoritessMenuItem);
		// The tile is opened again so the list is rebuilt with the new favourite. Pasta Piazza is
		// then expected under Favorites and again in the full Directory section.
		food = openTile(home, "Food", VenueDirectoryActivity.class);
		assertEquals(Arrays.asList("Favorites: Pasta Piazza", "Directory: Bayou Burger", "Pasta Piazza", "Sweet Scoops"),
				rows(food.getListView()));
	}

	@Test
	public void storeDetailDialsOpensTheMapAndItsSale() throws Exception {
		VenueDirectoryActivity directory = openTile(startApp(), "Directory", VenueDirectoryActivity.class);
		// The category at position 10 is expected to list Stride Shoes first.
		pick(directory, 10);
		clickRow(directory.getListView(), 0);
		TenantDetailActivity store = follow(directory, TenantDetailActivity.class);
		assertEquals("Stride Shoes", text(store, R.id.title));
		assertEquals("Shoes", text(store, R.id.info));

		store.findViewById(R.id.phone).performClick();
		// Tapping the phone starts an activity whose data is the shown number behind "tel:".
		assertEquals("tel:(225) 555-0102", shadowOf(store).getNextStartedActivity().getDataString());
		// The map box shows the store's zone and floor, and tapping it opens the venue map.
		assertEquals("Zone b, Floor 1", text(store, R.id.mapbox));
		store.findViewById(R.id.mapbox).performClick();
		follow(store, VenueMapActivity.class);

		ViewGroup promos = (ViewGroup) store.findViewById(R.id.promos);
		// This store has exactly one promo, and tapping it opens that promo's detail screen.
		assertEquals(1, promos.getChildCount());
		promos.getChildAt(0).performClick();
		assertEquals("Buy one, get one half off", text(follow(store, PromoDetailActivity.class), R.id.title));
	}
}
