package com.dornezo.theclub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host: the stand-in service up, the splash launched, the
 * app's own navigation followed to the home screen. Prints what the screen shows and writes a PNG
 * of it to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TheClubHost extends AppDriver {

	@Test
	public void start() throws Exception {
		VenueOverviewActivity home = startApp();
		System.out.println("Home screen: " + home.getSupportActionBar().getTitle());
		View root = home.getWindow().getDecorView();
		print(root);
		// Bitmap.createBitmap throws if the root has zero size, so the screen must be laid out
		// first; the native graphics mode set on the class gives real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/home.png");
	}

	/**
	 * Prints the non-empty text of visible views, depth first; a hidden group skips its whole
	 * subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
