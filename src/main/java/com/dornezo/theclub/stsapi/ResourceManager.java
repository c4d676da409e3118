package com.dornezo.theclub.stsapi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * The game's bitmaps by name. A later bitmap under the same name replaces the earlier one.
 */
public class ResourceManager {
	private final Resources mResources;
	private final HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	public ResourceManager(Resources resources) {
		mResources = resources;
	}

	public void addBitmap(String name, Bitmap bitmap) {
		mBitmaps.put(name, bitmap);
	}

	public void addBitmap(String name, int drawableId) {
		// A resource that fails to decode stores null under the name.
		addBitmap(name, BitmapFactory.decodeResource(mResources, drawableId));
	}

	/** Stores the drawable scaled by the given factor. */
	public void addBitmap(String name, int drawableId, float scale) {
		Bitmap bitmap = BitmapFactory.decodeResource(mResources, drawableId);
		// Each side is kept at least one pixel, since a zero size fails. For example, a 3 pixel
		// side at scale 0.1 rounds to 0 and becomes 1.
		addBitmap(name, Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
	}

	/** The bitmap stored under the name, or null. */
	public Bitmap getBitmap(String name) {
		return mBitmaps.get(name);
	}
}
