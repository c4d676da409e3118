/*
 * Drives a goblin sprite through three phases checked on every tick: hiding, wandering toward the
 * cursor, and bobbing on the result screen. receiveMessage learns of the lit match and records the
 * first MatchstickController along with the cursor position at that moment. tick waits until the
 * cursor has moved more than half the screen width from that point, then waits three more seconds,
 * and reveals the goblin once the cursor is within 20 pixels of it horizontally. The goblin climbs
 * to a point above the cursor, drops to the cursor offset, shows its arms, blanks the scene, and
 * hands over to the activity's instruction and result screens.
 */
package com.dornezo.theclub.matchsticksrc;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dornezo.theclub.MatchstickMysteryActivity;
import com.dornezo.theclub.stsapi.BitmapIDrawable;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.IMessageListener;
import com.dornezo.theclub.stsapi.ITickable;
import com.dornezo.theclub.stsapi.SAnimation;

public class GoblinController implements ITickable, IMessageListener {
	
	private GameKeeper keeper;
	private MatchstickMysteryActivity act;
	public SAnimation goblin;
	private SAnimation armAnim;
	private MatchstickController matchCtlr;
	private float scale;
	private int step;
	private int offsetX, offsetY;
	private float srcX, srcY, desX, desY;
	private boolean isHiding;
	private boolean isWandering;
	private boolean isListClear;
	private boolean isJumping;
	private float timer;
	private int damperDist;
	private int damperStep;
	private int startX;
	private int startY;
	private boolean hasMoved;
	private boolean hasReachedTop;
	
	public GoblinController(MatchstickMysteryActivity mmact, GameKeeper keeper, SAnimation goblin, int offsetX, int offsetY) {
		this.act = mmact;
		this.keeper = keeper;
		this.goblin = goblin;
		scale = 0.5f;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		isHiding = true;
		isWandering = false;
		step = 20;
		timer = 0.0f;
		armAnim = null;
		isListClear = false;
		isJumping = false;
		damperDist = 0;
		damperStep = -1;
		startX = 0;
		startY = 0;
		hasMoved = false;
		hasReachedTop = false;
	}
	
	@Override
	public void receiveMessage(String message, Object instigator) {
		if (message.toLowerCase().equals("match") && instigator instanceof MatchstickController) {
			// Every "match" message resets the stepping origin to the goblin's current position,
			// truncated to whole pixels.
			srcX = (int)goblin.posX;
			srcY = (int)goblin.posY;
			// Only the first message captures the controller and the cursor position;
			// startX/startY stay the reference for the movement test in tick.
			if (matchCtlr == null) {
				matchCtlr = (MatchstickController) instigator;
				startX = (int)keeper.cursorX;
				startY = (int)keeper.cursorY;
			}
		}
	}

	@Override
	public void tick(float deltaTime) {
		
		if (isHiding) {
			if (!hasMoved) {
				if (matchCtlr != null) {
					// Compares squared distances, so no square root is needed; with screenWidth
					// 800 the limit is 400 squared = 160000, and a cursor 300 right and 300 down
					// gives 180000, which counts as moved.
					if (Math.pow(startX - keeper.cursorX, 2) + Math.pow(startY - keeper.cursorY, 2) > Math.pow(keeper.screenWidth/2, 2)) {
						hasMoved = true;
					}
				}
			} else {
				if (timer < 3) {
					timer += deltaTime;
				} else {
					// The reveal adds the goblin to the background draw and update lists, holds it
					// on frame 1, places it 200 pixels below the cursor, and flags the game end.
					if (Math.abs (keeper.cursorX - goblin.posX) < 20) {
						keeper.backgroundDrawList.add(goblin);
						keeper.updateList.add(goblin);
						goblin.setPause(true, 1);
						isHiding = false;
						isWandering = true;
						timer = 0.0f;
						goblin.posX = keeper.cursorX;
						goblin.posY = keeper.cursorY + 200;
						srcX = goblin.posX;
						srcY = goblin.posY;
						keeper.isGameEnd = true;
					}
				}
			}
		}
		
		if (isWandering) {
			
			// First leg: each axis moves step pixels per tick and snaps when closer than step,
			// e.g. srcX 100 toward 145 goes 120, 140, then 145; the target uses twice offsetY.
			if (!hasReachedTop) {
				desX = keeper.cursorX + offsetX;
				desY = keeper.cursorY + 2 * offsetY;
				if (Math.abs(desX - srcX) < step)
					srcX = desX;
				if (Math.abs(desY - srcY) < step)
					srcY = desY;
				if (desX - srcX > 0)
					srcX += step;
				if (desX - srcX < 0)
					srcX -= step;
				if (desY - srcY > 0)
					srcY += step;
				if (desY - srcY < 0)
					srcY -= step;
				goblin.setTranslation(srcX, srcY);
			
				/* check collision between goblin and match head */
				if (desX - srcX == 0 && desY - srcY == 0) {
					hasReachedTop = true;
				}
				// While the match head is within the shared squared threshold, the goblin grows by
				// 0.05 per tick from 0.5 until the scale reaches 1.0.
				if ((float) (Math.pow(matchCtlr.getActor().xPos - goblin.posX, 2) + Math.pow((matchCtlr.getActor().yPos + MatchstickController.getMatchHeadOffset() - goblin.posY), 2))
						<= MatchstickController.getThreshSquaredToMatch()) {
					if (scale < 1.0f)
						scale += 0.05f;
					goblin.setScale(scale);
				}
			} else {
				desX = keeper.cursorX + offsetX;
				desY = keeper.cursorY + offsetY;
				if (Math.abs(desX - srcX) < step)
					srcX = desX;
				if (Math.abs(desY - srcY) < step)
					srcY = desY;
				if (desX - srcX > 0)
					srcX += step;
				if (desX - srcX < 0)
					srcX -= step;
				if (desY - srcY > 0)
					srcY += step;
				if (desY - srcY < 0)
					srcY -= step;
				goblin.setTranslation(srcX, srcY);
				if (scale < 1.0f)
					scale += 0.05f;
				goblin.setScale(scale);
				
				// The animation is resumed, held at the fourth-from-last frame mid-move, and held
				// at the last frame on arrival.
				if (goblin.getPause()) {
					goblin.setPause(false, 0);
				}
				if (goblin.getCurrentIndex() == goblin.getFrameNum() - 1 - 3) {
					goblin.setPause(true, goblin.getFrameNum() - 1 - 3);
				}
				
				if (desX - srcX == 0 && desY - srcY == 0) {
					goblin.setPause(true, goblin.getFrameNum() - 1);
					if (armAnim == null) {
						armAnim = new SAnimation(keeper.resourceManager.getBitmap("goblin_animation_arms"),
								"goblin_animation_arms.json", keeper, goblin.posX, goblin.posY, false, 1, 1);
						armAnim.setPause(true, armAnim.getFrameNum() - 1);
						keeper.drawList.add(armAnim);
						keeper.updateList.add(armAnim);
					}
					// After arrival: wait 0.5 s; then once clear the draw list, cover it with a
					// blank screen-sized bitmap and show instruction 2; once the timer passes 1.5
					// s, show the results.
					if (timer < 0.5f) {
						timer += deltaTime;
					} else if (timer >= 0.5f && timer < 1.5f) {
						if (!isListClear) {
							keeper.drawList.clear();
							BitmapIDrawable cover = new BitmapIDrawable(Bitmap.createBitmap(keeper.screenWidth, keeper.screenHeight, Bitmap.Config.RGB_565), null,
									new Rect(0, 0, keeper.screenWidth, keeper.screenHeight), null);
							keeper.drawList.add(cover);
							keeper.backgroundDrawList.clear();
							isListClear = true;
							act.createInstructionScreen(2);
						}
						timer += deltaTime;
					} else {
						/* judge game end */
						isWandering = false;
						act.createResultScreen();
						isJumping = true;
						// Nulling goblin makes the jumping block below rebuild a fresh goblin and
						// arms in this same tick.
						goblin = null;
					}
				}
				
			}
		}

		if (isJumping) {
			if (goblin == null) {
				goblin = new SAnimation(keeper.resourceManager.getBitmap("goblin_animation"),
					"goblin_animation.json", keeper, keeper.screenWidth/2, keeper.screenHeight, false, 2, 1);
				damperDist = goblin.getHeight()/2;
				goblin.setPause(true, goblin.getFrameNum() - 1);
				keeper.drawList.add(goblin);
				armAnim = new SAnimation(keeper.resourceManager.getBitmap("goblin_animation_arms"),
						"goblin_animation_arms.json", keeper, goblin.posX, goblin.posY, false, 1, 1);
				armAnim.setPause(true, armAnim.getFrameNum() - 2);
				keeper.drawList.add(armAnim);
			}
			
			// damperDist starts at half the goblin height and falls by 1 per tick to -20, then
			// swings between -20 and 20; the equality tests rely on the step staying ±1.
			if ((damperDist == -20 && damperStep < 0) || (damperDist == 20 && damperStep > 0))
				damperStep = -damperStep;
			damperDist += damperStep;
			
			goblin.setTranslation(keeper.screenWidth/2, keeper.screenHeight + damperDist);
			armAnim.setTranslation(keeper.screenWidth/2, keeper.screenHeight + damperDist);
		}
	}
	
	public SAnimation getActor() {
		return goblin;
	}

}
