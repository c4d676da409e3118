package com.dornezo.theclub.stsapi;

import android.content.Context;

import com.dornezo.theclub.matchsticksrc.GameBackgroundView;
import com.dornezo.theclub.matchsticksrc.GameSurfaceView;

import java.util.ArrayList;

/**
 * Holds a game's state: the screen, the cursor, the lists the game views tick and draw each frame,
 * and the game's bitmaps. It runs nothing itself; the views, controllers and activity share it on
 * the UI thread.
 */
public class GameKeeper {
	public final Context context;
	public final ResourceManager resourceManager;

	/**
	 * These stay zero until something assigns them.
	 */
	public int screenWidth;
	public int screenHeight;
	public int dpi;

	/** Where the finger or the match is; what the game's creatures chase. */
	public float cursorX;
	public float cursorY;

	/** Set once the round is decided. */
	public boolean isGameEnd;

	/** Drawn by the game view, in order. */
	public final ArrayList<IDrawable> drawList = new ArrayList<IDrawable>();
	/** Drawn by the background view under the game view. */
	public final ArrayList<IDrawable> backgroundDrawList = new ArrayList<IDrawable>();
	/** Ticked each frame, in order. */
	public final ArrayList<ITickable> updateList = new ArrayList<ITickable>();
	public final ArrayList<Actor> leaves = new ArrayList<Actor>();

	public GameBackgroundView bgView;
	public GameSurfaceView surView;

	public GameKeeper(Context context) {
		this.context = context;
		// There is one manager per keeper, so every drawable built from this keeper shares the
		// same bitmaps by name.
		resourceManager = new ResourceManager(context.getResources());
	}
}
