/*
 * Tests of the settings screen: push choices and favourite removals survive reopening, share sends
 * the app's text through a chooser, and version info shows and mails the version. openSettings
 * starts the app and opens the pane from the home menu, and SignupTest uses it too.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dornezo.theclub.util.FavoriteHelper;

import java.util.HashMap;

import org.junit.Test;

public class SettingsTest extends AppDriver {

	/**
	 * Starts the app again on each call and returns the pane opened from the home menu.
	 */
	static PreferencePaneActivity openSettings() throws Exception {
		VenueOverviewActivity home = startApp();
		tapMenuItem(home, R.id.preferencesMenuItem);
		return follow(home, PreferencePaneActivity.class);
	}

	/**
	 * Returns the title text of the favourite at the given row.
	 */
	private static String title(PreferencePaneActivity settings, int row) {
		ViewGroup favorites = (ViewGroup) settings.findViewById(R.id.favorites);
		return ((TextView) favorites.getChildAt(row).findViewById(R.id.settings_row_item_favorite_title)).getText().toString();
	}

	@Test
	public void pushChoicesAndFavouriteRemovalsAreKept() throws Exception {
		startApp();
		HashMap<Integer, String> favorites = new HashMap<Integer, String>();
		favorites.put(1002, "Sale");
		favorites.put(2, "Tenant");
		// Favourites map ids to types (sale 1002, tenant 2) and are written for the current
		// property before the pane opens.
		FavoriteHelper.writeFavorites(TheClubApplication.getContext(), favorites, TheClubApplication.getCurrentPropertyId());

		PreferencePaneActivity settings = openSettings();
		assertEquals("Buy one, get one half off", title(settings, 0));
		assertEquals("Stride Shoes", title(settings, 1));
		// Toggles the new-events choice, then removes the tenant row at index 1.
		settings.findViewById(R.id.new_mall_events_toggle_button).performClick();
		ViewGroup favoritesLayout = (ViewGroup) settings.findViewById(R.id.favorites);
		favoritesLayout.getChildAt(1).findViewById(R.id.settings_row_item_favorite_remove_button).performClick();
		// Only pause is called before the pane is reopened, and the reopened pane must show both
		// changes.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);

		settings = openSettings();
		assertTrue(((CheckBox) settings.findViewById(R.id.new_mall_events_toggle_button)).isChecked());
		// The mall news choice must be unchecked after reopening.
		assertFalse(((CheckBox) settings.findViewById(R.id.mall_news_toggle_button)).isChecked());
		assertEquals(1, ((ViewGroup) settings.findViewById(R.id.favorites)).getChildCount());
		assertEquals("Buy one, get one half off", title(settings, 0));
	}

	@Test
	public void shareSendsTheAppsText() throws Exception {
		PreferencePaneActivity settings = openSettings();
		tapMenuItem(settings, R.id.shareMenuItem);
		// Sharing starts a chooser, and the actual send intent is its EXTRA_INTENT.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check it out on Facebook!!"));
	}

	@Test
	public void versionInfoShowsTheVersionAndMailsIt() throws Exception {
		PreferencePaneActivity settings = openSettings();
		tapMenuItem(settings, R.id.versionInfoMenuItem);
		VersionInfo info = follow(settings, VersionInfo.class);
		assertEquals("1.0", ((TextView) info.findViewById(R.id.version_name_textview)).getText().toString());
		assertEquals("1", ((TextView) info.findViewById(R.id.version_code_textview)).getText().toString());
		// With no push token, the screen shows "Registration not found.".
		assertEquals("Registration not found.", ((TextView) info.findViewById(R.id.gcm_token_textview)).getText().toString());

		info.findViewById(R.id.email_version_info_button).performClick();
		Intent email = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// The subject joins the three lines with blank lines between them.
		assertEquals("Version Name: 1.0\n\nVersion Code: 1\n\nGCM Token: Registration not found.",
				email.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
