package com.dornezo.theclub.stsapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A button drawn in the game: bitmaps[0] while pressed, bitmaps[1] otherwise, in a width by height
 * box centred on (x, y). A click counts when a finger that went down inside lifts inside.
 */
public class MyButton implements IDrawable {
	public int clickTimes;
	private final Bitmap[] bitmaps;
	private final Rect bounds;
	private boolean pressed;
	private boolean isVisible = true;

	public MyButton(Bitmap[] bitmaps, int x, int y, int width, int height) {
		this.bitmaps = bitmaps;
		// Integer halving drops a pixel on odd sizes. For example, width 101 at x 50 spans 0 to
		// 100.
		bounds = new Rect(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean inside = bounds.contains((int) event.getX(), (int) event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = inside;
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding out cancels the press for good; sliding back in does not bring it back.
			pressed = pressed && inside;
			break;
		case MotionEvent.ACTION_UP:
			if (pressed && inside) {
				clickTimes++;
			}
			pressed = false;
			break;
		default:
			// ACTION_CANCEL and any other action drop the press without counting a click.
			pressed = false;
			break;
		}
		// The event is always consumed, so the later moves and the up still arrive.
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = bitmaps[pressed ? 0 : 1];
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, bounds, null);
		}
	}

	@Override
	public boolean getVisible() {
		return isVisible;
	}

	@Override
	public void setVisible(boolean visible) {
		isVisible = visible;
	}
}
