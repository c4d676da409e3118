/*
 * Runs a once-a-day shake game. When a shake ends, the Shaker calls shakingStopped, which starts
 * the two snow layers and starts a task that spends the play. It then branches on GameConfig's
 * winner flag to gameWon or gameLost. Both outcome paths, and gameNotFirst (used when onCreate
 * finds no play left), fade in a reward image after a delay and later fill and reveal the
 * GameManager's result box. mGamePlayed is the shared guard that makes every later shake do
 * nothing, and the losing paths add a deal cell built from the Tenant-only favourites kept in
 * onCreate.
 */
package com.dornezo.theclub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.tasks.SpendPlayTask;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.GameManager;
import com.dornezo.theclub.util.Shaker;
import com.dornezo.theclub.widget.SnowView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class SnowGlobeActivity extends SherlockActivity implements Shaker.Callback {

	private static final int TAG_GAME_DIDWIN = 1;
	private Shaker mShaker;
	/**
	 * Both snow layers stay null until the first counted shake; startSnowAnimations assigns them
	 * and onDestroy checks the back one before cancelling.
	 */
	private SnowView mSnowViewBack = null;
	private SnowView mSnowViewFront = null;
	/**
	 * Set either when the day's play is already used (gameNotFirst) or right after a shake is
	 * counted.
	 */
	private boolean mGamePlayed;

	/**
	 * Keyed by favourite id; after onCreate only entries whose value equals Tenant, ignoring case,
	 * remain, and the map is later passed to setAndGetDealCell.
	 */
	HashMap<Integer, String> mFavorites;

	private GameManager mGameManager;
	private ImageView mRewardImage;

	private Venue mVenue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The venue id chooses which favourites are read below.
		mVenue = TheClubApplication.getCurrentVenue();
		setContentView(R.layout.snowglobe);

		getSupportActionBar().setTitle("Play-A-Day");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// get faves (Tenants only)
		mFavorites = FavoriteHelper.readFavorites(getApplicationContext(),
				mVenue.getId());
		// Iterator.remove drops entries while walking the map without a
		// ConcurrentModificationException; for example {1=Tenant, 2=Store} leaves {1=Tenant}.
		Iterator<Map.Entry<Integer, String>> iter = mFavorites.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			String value = entry.getValue();
			if (!(value.equalsIgnoreCase("Tenant"))) {
				iter.remove();
			}
		}

		ImageView backgroundImageView = (ImageView) findViewById(R.id.pad_background);
		ImageView introImageView = (ImageView) findViewById(R.id.pad_logo);
		ImageView resultsImageView = (ImageView) findViewById(R.id.congrats_banner);
		View resultBox = findViewById(R.id.game_result_box);
		Button redeemButton = (Button) findViewById(R.id.redeem_button);
		LinearLayout dealLayout = (LinearLayout) findViewById(R.id.deal);
		TextView feedbackText = (TextView) findViewById(R.id.congrats_label);

		// GameManager keeps these views and exposes them as fields such as mResultBox and
		// mFeedbackText, which the outcome runnables fill in.
		mGameManager = new GameManager(getApplicationContext(), resultBox,
				backgroundImageView, introImageView, resultsImageView,
				redeemButton, dealLayout, feedbackText);

		// Passing this as the last argument gives the Shaker the Shaker.Callback whose
		// shakingStopped drives the game.
		mShaker = new Shaker(this, 1.25d, 500L, this);

		mRewardImage = (ImageView) findViewById(R.id.reward_image);
		// Kept hidden until a showRewardAnimation runnable fires; that runnable only animates
		// while the image is not yet visible.
		mRewardImage.setVisibility(View.INVISIBLE);
		
		// With no play left, the losing result is shown at once and mGamePlayed blocks shaking.
		if (!GameConfig.getInstance().canPlay()) {
			gameNotFirst();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before Eclair the back key is routed to onBackPressed by hand; only a repeat count of 0
		// counts, so holding the key does not fire it again.
		if (TheClubApplication.isEclairOrGreater() == false) {
			if (((keyCode == KeyEvent.KEYCODE_BACK) && (event
					.getRepeatCount() == 0))) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
		return;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the already-played result quickly: the reward image appears at 250 ms and the result
	 * box at 500 ms.
	 */
	private void gameNotFirst() {
		mGamePlayed = true;//user can't play since they already have
		
		//show image

		if (mGameManager.getBadImages() != null
				&& mGameManager.getBadImages().size() > 0) {
			// nextInt(size) returns 0 to size-1, so with 3 bad images any of index 0, 1 or 2 can
			// show; with none, the penguin drawable is used.
			Random generator = new Random();
			int i = generator.nextInt(mGameManager.getBadImages().size());
			showRewardAnimation(mGameManager.getBadImages().get(i), 250);
		} else {
			showRewardAnimation(R.drawable.penguin, 250);
		}

		Handler animationHandler = new Handler();
		animationHandler.postDelayed(new Runnable() {
			public void run() {
				// Lose
				mGameManager.mResultBox.bringToFront();

				// A result image from GameManager takes precedence; pad_sorry is only the
				// fallback.
				if (mGameManager.getResultImage() != null) {
					mGameManager.mResultsImageView.setImageBitmap(mGameManager
							.getResultImage());
				} else {
					mGameManager.mResultsImageView
							.setImageResource(R.drawable.pad_sorry);
				}

				if (mGameManager.getResultText() != null) {
					mGameManager.mFeedbackText.setText(mGameManager
							.getResultText());
				} else {
					mGameManager.mFeedbackText
							.setText("You have already played today. Come back tomorrow for another chance to win!");
				}

				// A null deal cell adds nothing to the layout.
				View dealView = mGameManager.setAndGetDealCell(mFavorites);
				if (dealView != null) {
					mGameManager.mDealLayout.addView(dealView);
				}

				mGameManager.mResultBox.setVisibility(View.VISIBLE);
				// A losing result never offers the redeem button.
				mGameManager.mRedeemButton.setVisibility(View.GONE);

				mGameManager.doResultAnimation();

			}
		}, 500);
	}

	/**
	 * The image is set now but revealed after delay ms. If it is already visible, a later call
	 * only swaps the picture and does not replay the animation.
	 */
	private void showRewardAnimation(final Bitmap image, int delay) {
		mRewardImage.setImageBitmap(image);

		Handler animationHandler = new Handler();
		animationHandler.postDelayed(new Runnable() {
			public void run() {
				if (mRewardImage.getVisibility() != View.VISIBLE) {
					mRewardImage.setVisibility(View.VISIBLE);

					// Animates image to grow and fade in
					Animation growFadeIn = AnimationUtils.loadAnimation(
							SnowGlobeActivity.this,
							R.anim.grow_fade_in_center);
					growFadeIn.reset();
					// Keeps the grown, opaque end state after the animation finishes instead of
					// snapping back.
					growFadeIn.setFillAfter(true);
					// Drops any running animation before this one starts.
					mRewardImage.clearAnimation();
					mRewardImage.startAnimation(growFadeIn);
				}
			}
		}, delay);
	}

	/**
	 * Same as the Bitmap overload, but takes a drawable resource id for the built-in fallback
	 * images.
	 */
	private void showRewardAnimation(final int image, int delay) {
		mRewardImage.setImageResource(image);

		Handler animationHandler = new Handler();
		animationHandler.postDelayed(new Runnable() {
			public void run() {
				if (mRewardImage.getVisibility() != View.VISIBLE) {
					mRewardImage.setVisibility(View.VISIBLE);

					// Animates image to grow and fade in
					Animation growFadeIn = AnimationUtils.loadAnimation(
							SnowGlobeActivity.this,
							R.anim.grow_fade_in_center);
					growFadeIn.reset();
					growFadeIn.setFillAfter(true);
					mRewardImage.clearAnimation();
					mRewardImage.startAnimation(growFadeIn);
				}
			}
		}, delay);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nothing shakes or snows once the screen is gone.
		mShaker.close();
		// Snow views exist only after a counted shake, so without one there is nothing to cancel.
		if (mSnowViewBack != null) {
			mSnowViewBack.cancelAnimation();
			mSnowViewFront.cancelAnimation();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Rules").setIcon(R.drawable.ic_menu_rules)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								Intent rIntent = new Intent(
										SnowGlobeActivity.this,
										PlayADayRulesActivity.class);
								startActivity(rIntent);
								// Returning false lets the menu event continue to normal handling
								// after the rules screen starts.
								return false;
							}
						});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void shakingStarted() {
		// do nothing here
	}

	@Override
	public void shakingStopped() {

		// Only the first finished shake counts; the flag is set right after the spend starts, so
		// later shakes skip this block.
		if (!mGamePlayed) {
			// start animation
			startSnowAnimations();

			// spend
			new SpendPlayTask().execute(TheClubApplication.getUdid());
			mGamePlayed = true;

			if (GameConfig.getInstance().isWinner()) {
				// if True
				gameWon();
			} else {
				// If False
				gameLost();
			}
		}
	}

	/**
	 * Each layer is looked up and started once, so calling this again does not restart the snow.
	 */
	private void startSnowAnimations() {
		/* Start using snow animation */
		if (mSnowViewBack == null) {
			mSnowViewBack = (SnowView) findViewById(R.id.snowflakes_behind);
			mSnowViewBack.startAnimation();
		}
		if (mSnowViewFront == null) {
			mSnowViewFront = (SnowView) findViewById(R.id.snowflakes_front);
			mSnowViewFront.startAnimation();
		}

	}

	/**
	 * The reward image appears at 5000 ms and the result box at 5500 ms, so the box always follows
	 * the image.
	 */
	private void gameWon() {

		if (mGameManager.getGoodImages() != null
				&& mGameManager.getGoodImages().size() > 0) {
			// A win always shows the first good image, unlike the random pick on a loss.
			showRewardAnimation(mGameManager.getGoodImages().get(0), 5000);
		} else {
			showRewardAnimation(R.drawable.gift_card, 5000);
		}

		Handler animationHandler = new Handler();
		animationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mGameManager.getResultImage() != null) {
					mGameManager.mResultsImageView.setImageBitmap(mGameManager
							.getResultImage());
				} else {
					mGameManager.mResultsImageView
							.setImageResource(R.drawable.pad_congrats);
				}

				mGameManager.mResultBox.bringToFront();

				// Redeeming opens GameRedeemActivity and finishes this screen, so back does not
				// return to the spent game.
				mGameManager.mRedeemButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent gameRedeemIntent = new Intent(
										SnowGlobeActivity.this,
										GameRedeemActivity.class);
								startActivity(gameRedeemIntent);
								finish();
							}
						});

				if (mGameManager.getResultText() != null) {
					mGameManager.mFeedbackText.setText(mGameManager
							.getResultText());
				} else {
					// Clears any text in the label when GameManager supplies none.
					mGameManager.mFeedbackText.setText("");
				}

				mGameManager.mResultBox.setVisibility(View.VISIBLE);
				mGameManager.mRedeemButton.setVisibility(View.VISIBLE);

				// Records in the application that a prize awaits redemption and stores the win
				// date.
				TheClubApplication.needsToRedeemPrize(true);
				TheClubApplication.padWinDate();

				mGameManager.doResultAnimation();
			}
		}, 5500);
	}

	/**
	 * Follows the same steps as gameNotFirst but with 5000 and 5500 ms delays, giving the snow
	 * time to fall, and a different fallback message.
	 */
	private void gameLost() {
		// show random bad image
		if (mGameManager.getBadImages() != null
				&& mGameManager.getBadImages().size() > 0) {
			Random generator = new Random();
			int i = generator.nextInt(mGameManager.getBadImages().size());
			showRewardAnimation(mGameManager.getBadImages().get(i), 5000);
		} else {
			showRewardAnimation(R.drawable.penguin, 5000);
		}

		Handler animationHandler = new Handler();
		animationHandler.postDelayed(new Runnable() {
			public void run() {
				// Lose
				mGameManager.mResultBox.bringToFront();

				if (mGameManager.getResultImage() != null) {
					mGameManager.mResultsImageView.setImageBitmap(mGameManager
							.getResultImage());
				} else {
					mGameManager.mResultsImageView
							.setImageResource(R.drawable.pad_sorry);
				}

				if (mGameManager.getResultText() != null) {
					mGameManager.mFeedbackText.setText(mGameManager
							.getResultText());
				} else {
					mGameManager.mFeedbackText
							.setText("Thanks for playing. Visit a Maplecrest mall for a second chance!");
				}

				View dealView = mGameManager.setAndGetDealCell(mFavorites);
				if (dealView != null) {
					mGameManager.mDealLayout.addView(dealView);
				}

				mGameManager.mResultBox.setVisibility(View.VISIBLE);
				mGameManager.mRedeemButton.setVisibility(View.GONE);

				mGameManager.doResultAnimation();

			}
		}, 5500);
	}
}
