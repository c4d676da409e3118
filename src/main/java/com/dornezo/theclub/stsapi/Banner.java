package com.dornezo.theclub.stsapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A still image centred on (x, y) at the given scale; nothing is drawn without a bitmap.
 */
public class Banner implements IDrawable {
	private final Bitmap bitmap;
	private final RectF dst;
	private boolean isVisible;

	public Banner(Bitmap bmp, float x, float y, float scale, boolean visible, GameKeeper gk) {
		bitmap = bmp;
		isVisible = visible;
		// These are half extents. For example, a 200 by 100 bitmap at scale 0.5 spans x-50 to x+50
		// and y-25 to y+25. dst is fixed here, since nothing moves it later.
		float w = bmp == null ? 0 : bmp.getWidth() * scale / 2f, h = bmp == null ? 0 : bmp.getHeight() * scale / 2f;
		dst = new RectF(x - w, y - h, x + w, y + h);
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, dst, null);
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
