package com.dornezo.theclub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.data.tasks.SpendPlayTask;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.GameManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * What the doors, slots and scratch games share, as SnowGlobeActivity does it: a layout with the
 * pad_ views that GameManager fills from today's config, the rules item, the play spent once as
 * the outcome shows, and the result box: a win offers redeem, a loss shows a deal cell. When today's
 * play is spent already, the sorry screen shows at once. The outcome is the service's: isWinner().
 */
public abstract class PlayADayGameActivity extends SherlockActivity {

	protected GameManager mGameManager;
	private HashMap<Integer, String> mFavorites;
	private boolean mGamePlayed;

	protected void onCreate(Bundle savedInstanceState, int layoutId) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		getSupportActionBar().setTitle("Play-A-Day");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// tenants only, as the other games
		mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), TheClubApplication.getCurrentVenue().getId());
		Iterator<Map.Entry<Integer, String>> iter = mFavorites.entrySet().iterator();
		while (iter.hasNext()) {
			if (!iter.next().getValue().equalsIgnoreCase("Tenant")) {
				iter.remove();
			}
		}

		mGameManager = new GameManager(getApplicationContext(), findViewById(R.id.game_result_box),
				(ImageView) findViewById(R.id.pad_background), (ImageView) findViewById(R.id.pad_logo),
				(ImageView) findViewById(R.id.congrats_banner), (Button) findViewById(R.id.redeem_button),
				(LinearLayout) findViewById(R.id.deal), (TextView) findViewById(R.id.congrats_label));

		if (!GameConfig.getInstance().canPlay()) {
			mGamePlayed = true;
			showResult(false, getString(R.string.pad_already_played));
		}
	}

	/** Spends today's play the first time it is called; false when the play is spent already. */
	protected boolean spendPlay() {
		if (mGamePlayed) {
			return false;
		}
		mGamePlayed = true;
		new SpendPlayTask().execute(TheClubApplication.getUdid());
		return true;
	}

	protected boolean isWinner() {
		return GameConfig.getInstance().isWinner();
	}

	/** The image that shows the outcome: the first good image for a win, a random bad one else. */
	protected Bitmap outcomeImage(boolean win) {
		ArrayList<Bitmap> images = win ? mGameManager.getGoodImages() : mGameManager.getBadImages();
		if (images == null || images.isEmpty()) {
			return BitmapFactory.decodeResource(getResources(), win ? R.drawable.gift_card : R.drawable.penguin);
		}
		return images.get(win ? 0 : new Random().nextInt(images.size()));
	}

	protected void showResult(boolean win) {
		showResult(win, getString(R.string.pad_thanks_for_playing));
	}

	private void showResult(boolean win, String lossText) {
		mGameManager.mResultBox.bringToFront();
		if (mGameManager.getResultImage() != null) {
			mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
		} else {
			mGameManager.mResultsImageView.setImageResource(win ? R.drawable.pad_congrats : R.drawable.pad_sorry);
		}
		if (mGameManager.getResultText() != null) {
			mGameManager.mFeedbackText.setText(mGameManager.getResultText());
		} else {
			mGameManager.mFeedbackText.setText(win ? "" : lossText);
		}
		if (win) {
			mGameManager.mRedeemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(PlayADayGameActivity.this, GameRedeemActivity.class));
					finish();
				}
			});
			TheClubApplication.needsToRedeemPrize(true);
			TheClubApplication.padWinDate();
		} else {
			mGameManager.mDealLayout.addView(mGameManager.setAndGetDealCell(mFavorites));
		}
		mGameManager.mRedeemButton.setVisibility(win ? View.VISIBLE : View.GONE);
		mGameManager.mResultBox.setVisibility(View.VISIBLE);
		mGameManager.doResultAnimation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Rules").setIcon(R.drawable.ic_menu_rules)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						startActivity(new Intent(PlayADayGameActivity.this, PlayADayRulesActivity.class));
						return false;
					}
				});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
