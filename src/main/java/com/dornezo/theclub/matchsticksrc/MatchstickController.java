package com.dornezo.theclub.matchsticksrc;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.dornezo.theclub.MatchstickMysteryActivity;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.BitmapIDrawable;
import com.dornezo.theclub.stsapi.Controller;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.IMessageListener;
import com.dornezo.theclub.stsapi.SAnimation;

	/**
	 * Drives the match: dragging it up onto the striker, striking it by a sideways pull, then
	 * following the finger while lit and notifying listeners each tick.
	 */
	public class MatchstickController extends Controller {
	
	private int offsetX, offsetY;
	/**
	 * Not final: the constructor recomputes it from the match bitmap, and the static getter
	 * exposes the updated value to other controllers.
	 */
	private static int MATCH_HEAD_OFFSET = -130;
	/**
	 * Squared distance, so the hit radius is 10 * 12 = 120 pixels.
	 */
	private static final float THRESH_SQUARED_TO_MATCH = 100 * 12 * 12;
	private static final int DIST_MATCHBOX_TO_TOP = 100;
	private static final int MAX_RADIUS = 150;
	private float startPointX, startPointY;
	private boolean caughtFirstTouch = false;
	private MatchstickMysteryActivity act;
	private GameKeeper keeper;
	private SpotLight spot;
	private int matchBoxWidth; 
	private int matchBoxHeight; 
	private int lightRadius;
	private Rect matchboxRect;
	private Actor match; 
	public boolean isStriked;
	public boolean isOnStriker;
	private boolean isInstructionEnd;
	private float timer;
	private SAnimation flame;
	
	public static int getMatchHeadOffset() {
		return MATCH_HEAD_OFFSET;
	}
	
	public static float getThreshSquaredToMatch() {
		return THRESH_SQUARED_TO_MATCH;
	}

	/**
	* Constructor
	* 
	* @param mmact
	*            Activity hosting the game
	* @param keeper
	*            Game state holder
	* @param matchstick
	*            Actor drawn as the match
	* @param offsetX
	*            Horizontal offset of the match from the cursor
	* @param offsetY
	*            Vertical offset of the match from the cursor
	*/
	public MatchstickController(MatchstickMysteryActivity mmact, GameKeeper keeper, Actor matchstick, int offsetX, int offsetY)
	{
	
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		lightRadius = 0;
		isStriked = false;
		isOnStriker = false;
		act = mmact;
		this.keeper = keeper;
		flame = null;
		matchBoxWidth = keeper.resourceManager.getBitmap("matchbox").getWidth();
		matchBoxHeight = keeper.resourceManager.getBitmap("matchbox").getHeight();
		
		/* create a rectangle object */
		matchboxRect = new Rect(keeper.screenWidth/2-matchBoxWidth/2,
				DIST_MATCHBOX_TO_TOP,
				keeper.screenWidth/2+matchBoxWidth/2,
				matchBoxHeight+DIST_MATCHBOX_TO_TOP);
		BitmapIDrawable matchBox = new BitmapIDrawable(keeper, "matchbox", null, matchboxRect, null);

		match =  matchstick;
		
		// Head sits near the top of the bitmap: for a 400-pixel-tall match, -200 + 40 = -160.
		MATCH_HEAD_OFFSET = -match.bitmap.getHeight()/2 + (int)(match.bitmap.getHeight()/(double)10);
		keeper.cursorX = (int)match.xPos;
		keeper.cursorY = (int)match.yPos;
		spot = new SpotLight(keeper, keeper.resourceManager.getBitmap("light"), 0, 0, MATCH_HEAD_OFFSET);
		keeper.drawList.add(spot);
		// Order matters: registerFlip removes index 1, which is the matchbox, assuming the draw
		// list was empty before.
		keeper.drawList.add(matchBox);
		keeper.drawList.add(match);
		act.createInstructionScreen(0);
		timer = 0.0f;
		isInstructionEnd = false;
	}
	
	public boolean onTouch(View v,MotionEvent event) {
		
		float posX = event.getX(); 
		float posY = event.getY();
		
		if (!caughtFirstTouch)
			caughtFirstTouch = true;
	
		/* drag the match */
		if (!isStriked && !isOnStriker) {
			// Crossing 20 pixels above the striker line pins the match to that line and switches
			// to striker mode.
			if (posY < DIST_MATCHBOX_TO_TOP + 0.6 * matchBoxWidth - 20) {
				posY = (float)(DIST_MATCHBOX_TO_TOP + 0.6 * matchBoxWidth);
				isOnStriker = true;
				startPointX = match.xPos;
				startPointY = posY;
			}
			keeper.cursorY = (int) posY;
		}
	
		/* match is on the striker */
		if (!isStriked && isOnStriker) {
			float deltaY = posY - keeper.cursorY;
			// On the striker, vertical finger motion is turned into horizontal motion at 1.6 times
			// the delta, with the sign reversed.
			keeper.cursorX = (float)(keeper.cursorX - 1.6 * deltaY);
			keeper.cursorY = posY;
			// Lights once the match passes 80% of the matchbox half width right of screen centre.
			if (keeper.cursorX > keeper.screenWidth/2 + 0.8 * matchBoxWidth/2)
				registerFlip();
		}
	
		/* get controlled by stylus */
		if (isStriked) {
		switch (event.getAction()) {
			default:
				keeper.cursorX = posX;
				keeper.cursorY = posY;
				break;
		}
		}
		
		return true;
	}
	
	/** Lights the match once it has been pulled across the striker. */
	private void registerFlip() {
		// The guard keeps the matchbox removal and flame creation from repeating.
		if (!isStriked) {
			isStriked = true;
			keeper.drawList.remove(1);
			flame = new SAnimation(keeper.resourceManager.getBitmap("flame_animation"),
					"flame_animation.json", keeper, keeper.cursorX, keeper.cursorY + MATCH_HEAD_OFFSET,
					true, 6, 0.4f);
			keeper.updateList.add(flame);
			keeper.drawList.add(flame);
			act.createInstructionScreen(1);
		}
	}
	
	/**
	* Ask the controller which actor it is controlling.
	* 
	* @return The actor the controller is controlling
	*/
	@Override
	public Actor getActor() {
		return match;
	}
	
	/**
	* Tick the controller. This method is called during each frame. The
	* controller should implement movement (and other action) during this call.
	* 
	* @param deltaTime
	*            Time in seconds between each frame
	*/
	@Override
	public void tick(float deltaTime) {
		
		if (caughtFirstTouch)
			match.setTranslation(keeper.cursorX + offsetX, keeper.cursorY + offsetY);
		
		if (flame != null) {
			// The flame is in the update list, which ticks it.
			flame.setTranslation(keeper.cursorX, keeper.cursorY + MATCH_HEAD_OFFSET);
		}
		
		if (isStriked) {
			// The light grows by 5 pixels per tick until it reaches 150.
			if (lightRadius < MAX_RADIUS) {
				lightRadius += 5;
				spot.setRadius(lightRadius);
			}
			
			/* tick timer */
			if (!isInstructionEnd) {
				timer += deltaTime;
				// Instruction 2 appears 8 seconds after striking, only once.
				if (timer >= 8) {
					isInstructionEnd = true;
					act.createInstructionScreen(2);
				}
			}
		}
		
		if (isStriked) {
			// Broadcast every tick while lit; receivers run their own distance checks.
			for (int i = 0; i < keeper.updateList.size(); i++) {
				if (keeper.updateList.get(i) instanceof IMessageListener)
					((IMessageListener) keeper.updateList.get(i)).receiveMessage("match", this);
			}
		}
		
	}
	
	/** This helper method tests if x,y lies inside the boundaries of r */
	public boolean inRect(float x, float y, Rect r)
	{
		return (x <= r.right && x >= r.left && y <= r.bottom && y >= r.top);
	}
}
