package com.dornezo.theclub.stsapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the src part of a bitmap (all of it when src is null) into dst.
 */
public class BitmapIDrawable implements IDrawable {
	private final Bitmap bitmap;
	private final Rect src;
	private final Rect dst;
	private final Paint paint;
	private boolean isVisible = true;

	/** Takes the bitmap stored under the name now, so it must be stored first. */
	public BitmapIDrawable(GameKeeper gk, String name, Rect src, Rect dst, Paint paint) {
		// A name that was never stored gives a null bitmap, and then draw does nothing.
		this(gk.resourceManager.getBitmap(name), src, dst, paint);
	}

	public BitmapIDrawable(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		this.bitmap = bitmap;
		this.src = src;
		this.dst = dst;
		this.paint = paint;
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			// A null src draws the whole bitmap scaled into dst. A null paint draws with default
			// settings.
			canvas.drawBitmap(bitmap, src, dst, paint);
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
