package com.dornezo.theclub.stsapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A sprite sheet animation centred on (posX, posY). The frames are the rectangles of the sheet that
 * the asset JSON lists as {"frames": [{"frame": {"x", "y", "w", "h"}}, ...]}. It steps through them
 * at fps frames a second, over and over when it loops, else holding its last frame; a paused
 * animation holds the frame it was paused on.
 */
public class SAnimation implements IDrawable, ITickable {
	public float posX;
	public float posY;
	private final Bitmap sheet;
	private final Rect[] frames;
	private final boolean loop;
	private final float fps;
	private float scale;
	private float time;
	private int index;
	private boolean paused;
	private boolean isVisible = true;
	private final RectF dst = new RectF();

	public SAnimation(Bitmap sheet, String assetJson, GameKeeper gk, float x, float y, boolean loop, float fps,
			float scale) {
		this.sheet = sheet;
		this.posX = x;
		this.posY = y;
		this.loop = loop;
		this.fps = fps;
		this.scale = scale;
		try {
			InputStream in = gk.context.getAssets().open(assetJson);
			// With the \\A delimiter, next() returns the whole stream as a single token.
			JSONArray list = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("frames");
			in.close();
			// frames must not be empty, since tick and draw index into it.
			frames = new Rect[list.length()];
			for (int i = 0; i < frames.length; i++) {
				JSONObject f = list.getJSONObject(i).getJSONObject("frame");
				// The JSON gives width and height, but Rect wants right and bottom. For example, x
				// 10 with w 32 gives left 10 and right 42.
				frames[i] = new Rect(f.getInt("x"), f.getInt("y"), f.getInt("x") + f.getInt("w"), f.getInt("y") + f.getInt("h"));
			}
		} catch (Exception e) {
			// Any failure, a missing asset or key included, fails construction, since frames is
			// final and has to be set.
			throw new IllegalArgumentException("no frames in " + assetJson, e);
		}
	}

	@Override
	public void tick(float deltaTime) {
		if (paused) {
			return;
		}
		time += deltaTime;
		// time keeps growing while the animation plays, so the frame is worked out from it rather
		// than by counting ticks.
		int i = (int) (time * fps);
		// For example, at 12 fps after 0.5 s, i is 6. With 4 frames, a looping animation shows
		// frame 2 and a one-shot holds frame 3.
		index = loop ? i % frames.length : Math.min(i, frames.length - 1);
	}

	/** Pauses on, or resumes from, the given frame. */
	public void setPause(boolean pause, int frameIndex) {
		paused = pause;
		index = frameIndex;
		// Setting time to the frame's start lets a resume carry on from that frame. For example,
		// frame 3 at 12 fps starts at 0.25 s. frameIndex must lie between 0 and getFrameNum() - 1.
		time = frameIndex / fps;
	}

	public boolean getPause() {
		return paused;
	}

	public int getCurrentIndex() {
		return index;
	}

	public int getFrameNum() {
		return frames.length;
	}

	/** The height of the current frame as drawn. */
	public int getHeight() {
		return (int) (frames[index].height() * scale);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setTranslation(float x, float y) {
		posX = x;
		posY = y;
	}

	@Override
	public void draw(Canvas canvas) {
		if (sheet == null) {
			return;
		}
		Rect frame = frames[index];
		float w = frame.width() * scale / 2f, h = frame.height() * scale / 2f;
		dst.set(posX - w, posY - h, posX + w, posY + h);
		canvas.drawBitmap(sheet, frame, dst, null);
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
