package com.dornezo.theclub.stsapi;

import android.graphics.Canvas;

/**
 * Something the game views draw each frame while it is visible.
 */
public interface IDrawable {
	/**
	 * draw itself does not check visibility; the caller does.
	 */
	void draw(Canvas canvas);

	boolean getVisible();

	void setVisible(boolean visible);
}
