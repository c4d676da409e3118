/*
 * Draws a cover over the whole screen with a lit square window that follows the cursor. Each draw
 * fills the screen with a blank RGB_565 bitmap, copies the matching square from the background
 * view's drawing cache, and stretches the light bitmap over that square. The square is 2 * radius
 * wide and centered on the cursor plus the offsets, so a radius of 0 shows only the cover.
 */
package com.dornezo.theclub.matchsticksrc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.IDrawable;

public class SpotLight implements IDrawable{

	private GameKeeper gk;
	private GameBackgroundView bgView;
	private Bitmap light;
	private Bitmap coveredBg;
	private boolean isVisible = true;
	private int fingerX, fingerY, radius;
	private int offsetX, offsetY;
	private Bitmap screenShot;
	
	public SpotLight(GameKeeper gk, Bitmap spotLight, int radius, int offsetX, int offsetY){
		this.gk = gk;
		bgView = gk.bgView;
		light = spotLight;
		this.radius = radius;
		coveredBg = Bitmap.createBitmap(gk.screenWidth, gk.screenHeight, Bitmap.Config.RGB_565);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	@Override
	public void draw(Canvas canvas){
		
		fingerX = (int)gk.cursorX;
		fingerY = (int)gk.cursorY;
		// With the cursor at (400, 600), radius 150 and offsets (0, -130), the window is Rect(250,
		// 320, 550, 620).
		Rect spotRect = new Rect(fingerX - radius + offsetX,
				fingerY - radius + offsetY,
				fingerX + radius + offsetX,
				fingerY + radius + offsetY);
		
		// The drawing cache is enabled only around the copy, and screenShot is read only between
		// these two calls.
		bgView.setDrawingCacheEnabled(true);
		screenShot = bgView.getDrawingCache();
		canvas.drawBitmap(coveredBg, null, new Rect(0,0,gk.screenWidth, gk.screenHeight), null);
		canvas.drawBitmap(screenShot, spotRect, spotRect, null);
		canvas.drawBitmap(light, null, spotRect, null);
		bgView.setDrawingCacheEnabled(false);
	}
	
	@Override
	public boolean getVisible() {
		return isVisible;
	}

	@Override
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public GameKeeper getGameKeeper() {
		return gk;
	}

	public void setGameKeeper(GameKeeper gk) {
		this.gk = gk;
	}

	public GameBackgroundView getGameBackgroundView() {
		return bgView;
	}

	public void setGameBackgroundView(GameBackgroundView bgView) {
		this.bgView = bgView;
	}

	public Bitmap getSpotLight() {
		return light;
	}

	public void setSpotLight(Bitmap light) {
		this.light = light;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
}
