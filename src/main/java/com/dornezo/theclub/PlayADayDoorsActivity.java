package com.dornezo.theclub;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dornezo.theclub.data.GameConfig;

/**
 * Play-A-Day game type 1: pick one of three doors. The first pick spends the play and opens that
 * door on the prize for a win or on a miss for a loss; then the result.
 */
public class PlayADayDoorsActivity extends PlayADayGameActivity implements View.OnClickListener {

	private static final int[] DOORS = { R.id.door_left, R.id.door_middle, R.id.door_right };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pad_doors);
		((ImageView) findViewById(R.id.pad_hostess)).setImageBitmap(
				PrepareGameFragment.getGameBitmaps().get(GameConfig.getInstance().getHostessImage()));
		for (int door : DOORS) {
			findViewById(door).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View door) {
		if (spendPlay()) {
			final boolean win = isWinner();
			((ImageView) door).setImageBitmap(outcomeImage(win));
			door.startAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_fade_in_center));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showResult(win);
				}
			}, 1500);
		}
	}
}
