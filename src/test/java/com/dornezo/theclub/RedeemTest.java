/*
 * Tests of the prize redeem form: the winner's address is sent and confirmed, a failed or missing
 * answer keeps the form, a four-digit zip is refused, and the service refuses a player who did not
 * win. fill types a fixed address, and submit also waits for the service's answer dialog.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInService;

public class RedeemTest extends PlayADayDriver {

	@Test
	public void theWinnersAddressGoesToTheServiceWhichConfirmsThePrize() throws Exception {
		// The snow globe game is played, shaken and waited on until its result shows, and then the
		// redeem button opens the form.
		SnowGlobeActivity game = play(2, true, SnowGlobeActivity.class);
		shake();
		awaitResult(game);
		game.findViewById(R.id.redeem_button).performClick();
		GameRedeemActivity redeem = follow(game, GameRedeemActivity.class);

		// An answer without a result: the form and the prize stay for another try.
		StandInService.setFailing("profile_update", 200);
		fill(redeem, "70810");
		redeem.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Could not submit"));
		// The latest alert is still the progress dialog, and the prize stays flagged as needing to
		// be redeemed.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertTrue(TheClubApplication.getSharedPreferences().getBoolean("needs_to_redeem_prize", false));
		assertFalse(redeem.isFinishing());

		// Passing null clears the failure for profile_update.
		StandInService.setFailing("profile_update", null);
		submit(redeem, "70810");
		assertTrue(request("action=profile_update").contains("zip=70810"));
		assertEquals("Your Prize Is On Its Way!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theServiceRefusesAPlayerWhoDidNotWinAndTheZipHasFiveDigits() throws Exception {
		startApp();
		// The form is built directly, with no game won beforehand.
		GameRedeemActivity redeem = Robolectric.buildActivity(GameRedeemActivity.class).setup().get();
		// A four-digit zip counts as an incomplete form and gets the empty-fields toast.
		fill(redeem, "7081");
		redeem.findViewById(R.id.submit).performClick();
		assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
		submit(redeem, "70810");
		assertEquals("You did not win the game so submitting your details is not necessary.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void noAnswerKeepsTheFormForAnotherTry() throws Exception {
		startApp();
		GameRedeemActivity redeem = Robolectric.buildActivity(GameRedeemActivity.class).setup().get();
		// With the service stopped, the submit gets no answer at all.
		StandInService.stop();
		fill(redeem, "70810");
		redeem.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Could not submit"));
		assertFalse(redeem.isFinishing());
	}

	private static void fill(GameRedeemActivity redeem, String zip) {
		((EditText) redeem.findViewById(R.id.address)).setText("1 Example Parkway");
		((EditText) redeem.findViewById(R.id.city)).setText("Baton Rouge");
		((Spinner) redeem.findViewById(R.id.state)).setSelection(18);
		((EditText) redeem.findViewById(R.id.zip)).setText(zip);
		((EditText) redeem.findViewById(R.id.phone_edittext)).setText("2255550123");
	}

	/**
	 * ProgressDialog is a subclass of AlertDialog, so the wait skips it and ends only at the
	 * service's answer dialog.
	 */
	private static void submit(GameRedeemActivity redeem, String zip) throws Exception {
		fill(redeem, zip);
		redeem.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}
}
