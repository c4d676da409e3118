package com.dornezo.theclub;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Play-A-Day game type 4: the spin button spends the play and spins three reels, which stop one
 * after another: on three prizes for a win, on a mix for a loss; then the result.
 */
public class PlayADaySlotsActivity extends PlayADayGameActivity {

	private static final int[] REELS = { R.id.reel_left, R.id.reel_middle, R.id.reel_right };
	private static final long SPIN = 1000, STOP_GAP = 500, FRAME = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pad_slots);
		StateListDrawable button = new StateListDrawable();
		button.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(getResources(), mGameManager.getPlayBtnDownImage()));
		button.addState(new int[0], new BitmapDrawable(getResources(), mGameManager.getPlayBtnImage()));
		ImageButton spin = (ImageButton) findViewById(R.id.spin_button);
		spin.setImageDrawable(button);
		spin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (spendPlay()) {
					spin(isWinner());
				}
			}
		});
	}

	private void spin(final boolean win) {
		final Random random = new Random();
		final Bitmap[] stops = new Bitmap[REELS.length];
		for (int i = 0; i < stops.length; i++) {
			stops[i] = outcomeImage(win);
		}
		if (!win) {
			stops[random.nextInt(stops.length)] = outcomeImage(true);
		}
		final ArrayList<Bitmap> faces = new ArrayList<Bitmap>(mGameManager.getGoodImages());
		faces.addAll(mGameManager.getBadImages());
		final long start = SystemClock.uptimeMillis();
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long spun = SystemClock.uptimeMillis() - start;
				for (int i = 0; i < REELS.length; i++) {
					((ImageView) findViewById(REELS[i])).setImageBitmap(
							spun < SPIN + i * STOP_GAP ? faces.get(random.nextInt(faces.size())) : stops[i]);
				}
				if (spun < SPIN + REELS.length * STOP_GAP) {
					handler.postDelayed(this, FRAME);
				} else {
					showResult(win);
				}
			}
		});
	}
}
