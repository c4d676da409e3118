package com.dornezo.theclub.util;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class ImageUtils {

	/**
	 * The bitmap scaled from the base density to the display's, e.g. by 0.5 for a 320 dpi image
	 * on a 160 dpi display.
	 */
	public static Bitmap createDensityScaledBitmap(DisplayMetrics metrics, Bitmap bitmap, int baseDpi) {
		// Float division matters here. Int division would turn 240/160 into 1 instead of 1.5.
		float scale = metrics.densityDpi / (float) baseDpi;
		// Each side is kept at least one pixel, since a zero size fails.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
