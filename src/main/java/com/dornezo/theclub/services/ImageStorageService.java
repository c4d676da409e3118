package com.dornezo.theclub.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps bitmaps by name in a private file, as PNGs, across launches.
 */
public class ImageStorageService {

	/** The bitmaps stored in the file, or null when none are. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Bitmap> readBitmaps(Context context, String file) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(file));
			// The file holds a serialized map from name to PNG bytes, as writeBitmaps writes it.
			HashMap<String, byte[]> stored = (HashMap<String, byte[]>) in.readObject();
			in.close();
			HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
			for (Map.Entry<String, byte[]> entry : stored.entrySet()) {
				// Bytes that fail to decode give a null bitmap under their name, not an error.
				bitmaps.put(entry.getKey(), BitmapFactory.decodeByteArray(entry.getValue(), 0, entry.getValue().length));
			}
			return bitmaps;
		} catch (Exception e) {
			// A missing, unreadable or differently shaped file reads as no bitmaps.
			return null;
		}
	}

	/** Replaces the file's bitmaps by these; a null bitmap is left out. */
	public static void writeBitmaps(Context context, HashMap<String, Bitmap> bitmaps, String file) {
		HashMap<String, byte[]> stored = new HashMap<String, byte[]>();
		for (Map.Entry<String, Bitmap> entry : new HashMap<String, Bitmap>(bitmaps).entrySet()) {
			if (entry.getValue() != null) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect.
				entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, png);
				stored.put(entry.getKey(), png.toByteArray());
			}
		}
		try {
			// openFileOutput in private mode truncates the file, so this replaces what was stored
			// rather than adding to it.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE));
			out.writeObject(stored);
			out.close();
		} catch (Exception e) {
			// nothing stored: the images are downloaded again next time
		}
	}
}
