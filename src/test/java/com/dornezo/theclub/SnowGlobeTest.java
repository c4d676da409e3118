/*
 * Tests the snow globe game from a shake to its result, played as a win and as a loss through the
 * play-a-day driver. A win must offer the reward and a redeem button that leads to the redeem
 * screen. A loss must hide redeem and show a deal whose title carries over to its sale's detail
 * screen.
 */
package com.dornezo.theclub;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class SnowGlobeTest extends PlayADayDriver {

	@Test
	public void aShakeSpendsThePlayAndAWinOffersRedeem() throws Exception {
		SnowGlobeActivity game = play(2, true, SnowGlobeActivity.class);
		shake();
		awaitResult(game);
		request("action=spend_play");
		assertEquals(View.VISIBLE, game.findViewById(R.id.reward_image).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.redeem_button).getVisibility());
		game.findViewById(R.id.redeem_button).performClick();
		follow(game, GameRedeemActivity.class);
	}

	@Test
	public void aLossShowsADealThatOpensItsSale() throws Exception {
		SnowGlobeActivity game = play(2, false, SnowGlobeActivity.class);
		shake();
		awaitResult(game);
		assertEquals(View.GONE, game.findViewById(R.id.redeem_button).getVisibility());
		// The deal container holds the offer as its first child; its title is kept to compare with
		// the detail screen that the click opens.
		View deal = ((ViewGroup) game.findViewById(R.id.deal)).getChildAt(0);
		String title = ((TextView) deal.findViewById(R.id.title)).getText().toString();
		deal.performClick();
		PromoDetailActivity detail = follow(game, PromoDetailActivity.class);
		assertEquals(title, ((TextView) detail.findViewById(R.id.title)).getText().toString());
	}
}
