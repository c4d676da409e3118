package com.dornezo.theclub.stsapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A bitmap on the screen: drawn centred on (xPos, yPos), scaled and turned by rotation degrees
 * clockwise. Each tick moves it by its velocity (pixels a second) and turns it by its rotational
 * velocity (degrees a second); rotation stays in [0, 360).
 */
public class Actor implements IDrawable, ITickable {
	public Bitmap bitmap;
	public float xPos;
	public float yPos;
	public float rotation;
	public float rotationalVelocity;
	private float velX;
	private float velY;
	private float scale;
	private boolean isVisible = true;
	private final Matrix matrix = new Matrix();

	public Actor(Bitmap bitmap, float x, float y) {
		this(bitmap, x, y, 1f);
	}

	public Actor(Bitmap bitmap, float x, float y, float scale) {
		this.bitmap = bitmap;
		this.xPos = x;
		this.yPos = y;
		this.scale = scale;
	}

	public void setTranslation(float x, float y) {
		xPos = x;
		yPos = y;
	}

	public void setVelocity(float vx, float vy) {
		velX = vx;
		velY = vy;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public void tick(float deltaTime) {
		xPos += velX * deltaTime;
		yPos += velY * deltaTime;
		// Java's % keeps the sign of the dividend, so the second modulo is needed for negative
		// turns. For example, -30 % 360 is -30; adding 360 gives 330, and 330 % 360 is 330.
		rotation = ((rotation + rotationalVelocity * deltaTime) % 360f + 360f) % 360f;
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		// The order matters. The bitmap's centre is moved to the origin first, so scaling and
		// rotation happen about it, and only then is it moved to (xPos, yPos).
		matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		matrix.postScale(scale, scale);
		matrix.postRotate(rotation);
		matrix.postTranslate(xPos, yPos);
		canvas.drawBitmap(bitmap, matrix, null);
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
