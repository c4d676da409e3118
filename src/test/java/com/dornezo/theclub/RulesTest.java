/*
 * Tests that the rules screen shows the service's rules from the sign-up's link, and an
 * unavailable message from a game's menu when the service has stopped.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import stubs.StandInService;

public class RulesTest extends PlayADayDriver {

	@Test
	public void theSignUpsRulesLinkShowsTheServicesRules() throws Exception {
		VenueOverviewActivity home = startApp();
		gameTile(home).performClick();
		GameSignupActivity signup = follow(home, GameSignupActivity.class);
		signup.findViewById(R.id.rules).performClick();
		final TextView rules = (TextView) follow(signup, PlayADayRulesActivity.class).findViewById(R.id.rules_text);
		// The rules text arrives later, so the test waits until it is non-empty.
		waitFor(() -> rules.getText().length() > 0);
		assertTrue(rules.getText().toString(), rules.getText().toString().contains("One play per device per day."));
	}

	@Test
	public void aGamesRulesItemSaysSoWhenTheRulesCantBeHad() throws Exception {
		SnowGlobeActivity game = play(2, true, SnowGlobeActivity.class);
		// The service stops after the game is up, so only the rules fetch fails.
		StandInService.stop();
		tapMenuItem(game, 0);
		final TextView rules = (TextView) follow(game, PlayADayRulesActivity.class).findViewById(R.id.rules_text);
		waitFor(() -> rules.getText().length() > 0);
		assertEquals(game.getString(R.string.pad_rules_unavailable), rules.getText().toString());
	}
}
