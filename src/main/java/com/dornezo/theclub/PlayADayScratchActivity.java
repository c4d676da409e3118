package com.dornezo.theclub;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.widget.ScratchView;

/**
 * Play-A-Day game type 5: a card to scratch, hiding the prize for a win or a miss for a loss. The
 * first stroke spends the play; once every region of the card is scratched, the result.
 */
public class PlayADayScratchActivity extends PlayADayGameActivity implements ScratchView.ScratchViewDelegate {

	private static final int COLUMNS = 3, ROWS = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pad_scratch);
		final ScratchView card = (ScratchView) findViewById(R.id.scratch_view);
		card.setDensity(getResources().getDisplayMetrics().density);
		if (GameConfig.getInstance().canPlay()) {
			card.setDelegate(this);
			card.post(new Runnable() {
				@Override
				public void run() {
					int w = card.getWidth(), h = card.getHeight();
					card.setHiddenImage(Bitmap.createScaledBitmap(outcomeImage(isWinner()), w, h, true));
					for (int i = 0; i < COLUMNS * ROWS; i++) {
						int x = i % COLUMNS, y = i / COLUMNS;
						card.addTouchRegion(new Rect(x * w / COLUMNS, y * h / ROWS, (x + 1) * w / COLUMNS, (y + 1) * h / ROWS));
					}
				}
			});
		}
	}

	@Override
	public void newRegionTouched(int totalRegionsTouched) {
		spendPlay();
	}

	@Override
	public void allRegionsTouched(ScratchView view) {
		showResult(isWinner());
	}
}
