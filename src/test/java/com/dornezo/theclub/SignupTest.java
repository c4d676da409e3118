/*
 * Tests of the email sign-up and profile: the first-start prompt and its answers, what is sent to
 * the service, refused and incomplete submissions, a mall id that is not four digits, saving and
 * reloading the profile, cancelling, and the privacy policy. Dialogs are looked up by id: 0 is the
 * prompt, 2 has a cancel button while sending, 3 is the thank-you and 4 follows the short mall id.
 * Most tests open the sign-up either from the home screen's first start or from the settings pane.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.digby.localpoint.sdk.core.impl.LPLocalpointService;
import com.dornezo.theclub.data.Venue;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInService;

public class SignupTest extends AppDriver {

	/** The sign-up the home screen offers on the first start, with the prompt answered. */
	private static SignupActivity offeredSignup(int answer) throws Exception {
		// Splash, then home; once home is loaded, it opens the sign-up on the first start.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		SignupActivity signup = follow(loaded(follow(splash, VenueOverviewActivity.class)), SignupActivity.class);
		// The prompt dialog appears later, so the test waits for it before pressing the given
		// button.
		waitFor(() -> shadowOf(signup).getDialogById(0) != null);
		((AlertDialog) shadowOf(signup).getDialogById(0)).getButton(answer).performClick();
		return signup;
	}

	/**
	 * DatePicker months start at 0, so month 3 is April and the date becomes 1990-04-02.
	 */
	private static void fill(SignupActivity signup, String email) {
		((EditText) signup.findViewById(R.id.firstname)).setText("Ann");
		((EditText) signup.findViewById(R.id.lastname)).setText("Lee");
		((EditText) signup.findViewById(R.id.email)).setText(email);
		((DatePicker) signup.findViewById(R.id.date_picker)).updateDate(1990, 3, 2);
	}

	/**
	 * Waits until the dialog with that id exists, then returns it.
	 */
	private static Dialog dialog(final SignupActivity signup, final int id) throws Exception {
		waitFor(() -> shadowOf(signup).getDialogById(id) != null);
		return shadowOf(signup).getDialogById(id);
	}

	@Test
	public void homeScreenOffersTheSignupAndItIsSent() throws Exception {
		SignupActivity signup = offeredSignup(DialogInterface.BUTTON_POSITIVE);
		fill(signup, "ann@example.com");
		signup.findViewById(R.id.signup).performClick();

		AlertDialog thanks = (AlertDialog) dialog(signup, 3);
		// Both the sign-up and the saved preferences must be recorded, and they arrive separately.
		waitFor(() -> StandInService.signups().size() == 1
				&& StandInService.preferences(TheClubApplication.getUdid()) != null);
		Map<String, String> saved = StandInService.preferences(TheClubApplication.getUdid());
		assertEquals("1990-04-02", saved.get("birthdate"));
		assertEquals("M", saved.get("gender"));
		// Fill sets no gender or opt-in, so these values are what the form sends by default.
		assertEquals("1", saved.get("email_opt_in"));
		Map<String, String> joined = StandInService.signups().get(0);
		assertEquals("4127", joined.get("mall_id"));
		assertEquals("The Club Mall", joined.get("mall"));
		assertEquals("1990", joined.get("birth_year"));
		assertTrue(TheClubApplication.hasSignedUpForEmailNotifications());
		thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(signup::isFinishing);

		// The profile opened afterwards shows the email opt-in ticked.
		assertTrue(((CheckBox) openProfile().findViewById(R.id.email_optIn_checkbox)).isChecked());
	}

	@Test
	public void aSignupTheServiceRefusesIsNotThanked() throws Exception {
		SignupActivity signup = offeredSignup(DialogInterface.BUTTON_POSITIVE);
		// Both requests fail with 503.
		StandInService.setFailing("save_preferences", 503);
		StandInService.setFailing("silverpop_login", 503);
		fill(signup, "ann@example.com");
		signup.findViewById(R.id.signup).performClick();
		// Pending work runs to the end before the toast and the missing thank-you dialog are
		// checked.
		finishTasks();
		assertEquals("Could not submit this form. Please check your network connection and try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(signup).getDialogById(3));
	}

	@Test
	public void alreadyAMemberCountsAsSignedUp() throws Exception {
		// The neutral answer counts the user as signed up without a form.
		SignupActivity signup = offeredSignup(DialogInterface.BUTTON_NEUTRAL);
		waitFor(signup::isFinishing);
		assertTrue(TheClubApplication.hasSignedUpForEmailNotifications());
	}

	@Test
	public void missingFieldIsRefused() throws Exception {
		SignupActivity signup = offeredSignup(DialogInterface.BUTTON_POSITIVE);
		// An empty email is refused before the sending dialog 2 can appear.
		fill(signup, "");
		signup.findViewById(R.id.signup).performClick();
		assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(signup).getDialogById(2));
	}

	@Test
	public void mallIdThatIsNotFourDigitsIsRefused() throws Exception {
		PreferencePaneActivity settings = SettingsTest.openSettings();
		Dao<Venue, String> venues = TheClubApplication.getInstance().getDatabaseHelper().getDao(Venue.class);
		// The update has no where clause, so every venue row gets the three-digit mall id "412".
		UpdateBuilder<Venue, String> update = venues.updateBuilder();
		update.updateColumnValue("mMallId", "412");
		update.update();
		settings.findViewById(R.id.join_email_list_relative_layout).performClick();
		SignupActivity signup = follow(settings, SignupActivity.class);
		fill(signup, "ann@example.com");
		signup.findViewById(R.id.signup).performClick();

		((AlertDialog) dialog(signup, 4)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(signup::isFinishing);
		assertNull(shadowOf(signup).getDialogById(2));
	}

	@Test
	public void profileIsSavedAndComesBackOnTheNextStart() throws Exception {
		SignupActivity profile = openProfile();
		fill(profile, "ann@example.com");
		// born 30 years ago tomorrow: 29 until then
		LocalDate born = LocalDate.now().minusYears(30).plusDays(1);
		((DatePicker) profile.findViewById(R.id.date_picker)).updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
		((EditText) profile.findViewById(R.id.city_edittext)).setText("Baton Rouge");
		((CheckBox) profile.findViewById(R.id.email_optIn_checkbox)).setChecked(true);
		profile.findViewById(R.id.signup).performClick();
		dialog(profile, 3);
		// The age attribute counts whole years, so a birthday still to come tomorrow gives 29.
		assertEquals(29, LPLocalpointService.getInstance(profile).getUser().getAttributeManager()
				.getProfileAttributes().get("age").getValue());
		waitFor(() -> StandInService.preferences(TheClubApplication.getUdid()) != null);
		Map<String, String> saved = StandInService.preferences(TheClubApplication.getUdid());
		assertEquals("1", saved.get("email_opt_in"));
		assertEquals("0", saved.get("mobile_opt_in"));

		// The local city and opt-in keys are removed, so the values seen after reopening cannot
		// come from those two keys.
		TheClubApplication.getSharedPreferences().edit().remove("Signup_City").remove("Signup_EmailOptIn").commit();
		profile = openProfile();
		assertEquals("Baton Rouge", ((EditText) profile.findViewById(R.id.city_edittext)).getText().toString());
		assertEquals("Ann", ((EditText) profile.findViewById(R.id.firstname)).getText().toString());
		assertTrue(((CheckBox) profile.findViewById(R.id.email_optIn_checkbox)).isChecked());
		assertFalse(((CheckBox) profile.findViewById(R.id.phone_optIn_checkbox)).isChecked());

		((CheckBox) profile.findViewById(R.id.email_optIn_checkbox)).setChecked(false);
		// The reset clears what was recorded, so the next preferences map comes only from this
		// submission.
		StandInService.reset();
		profile.findViewById(R.id.signup).performClick();
		waitFor(() -> StandInService.preferences(TheClubApplication.getUdid()) != null);
		assertEquals("0", StandInService.preferences(TheClubApplication.getUdid()).get("email_opt_in"));
	}

	@Test
	public void cancelStopsTheSendingAndBackThenLeaves() throws Exception {
		SignupActivity profile = openProfile();
		fill(profile, "ann@example.com");
		profile.findViewById(R.id.signup).performClick();
		((AlertDialog) shadowOf(profile).getDialogById(2)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		finishTasks();
		// Once the work has run, no thank-you dialog has appeared, and Back still finishes the
		// screen.
		assertNull(shadowOf(profile).getDialogById(3));
		profile.onBackPressed();
		assertTrue(profile.isFinishing());
	}

	private static SignupActivity openProfile() throws Exception {
		PreferencePaneActivity settings = SettingsTest.openSettings();
		settings.findViewById(R.id.personal_preferences_layout).performClick();
		return follow(settings, SignupActivity.class);
	}

	@Test
	public void privacyPolicyOpensFromTheSignupAndUpClosesIt() throws Exception {
		SignupActivity signup = offeredSignup(DialogInterface.BUTTON_POSITIVE);
		signup.findViewById(R.id.privacy_policy).performClick();
		PrivacyPolicyActivity policy = follow(signup, PrivacyPolicyActivity.class);
		// The policy text is the first child of the content view.
		TextView text = (TextView) ((ViewGroup) shadowOf(policy).getContentView()).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("Privacy Policy"));
		// The home item is handled (true) and finishes the policy screen.
		assertTrue(shadowOf(policy).clickMenuItem(android.R.id.home));
		assertTrue(policy.isFinishing());
	}
}
