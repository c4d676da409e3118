/*
 * Moves a spider actor at a fixed speed, picking a new random heading every 0.8 seconds and
 * wrapping it to the opposite edge when it leaves the screen. The constructor registers the actor
 * for drawing and updating, and the actor applies the velocity it is given.
 */
package com.dornezo.theclub.matchsticksrc;

import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.Controller;
import com.dornezo.theclub.stsapi.GameKeeper;

public class SpiderController extends Controller {
	
	private GameKeeper keeper;
	private Actor spider;
	private static final float MAX_SPEED = 300;
	private float timer;
	private boolean newVelocity;
	private float velX, velY, angle;
	
	public SpiderController(GameKeeper keeper, Actor spider) {
		this.keeper = keeper;
		this.spider = spider;
		keeper.backgroundDrawList.add(spider);
		keeper.updateList.add(spider);
		timer = 0.0f;
		newVelocity = false;
		angle = 0.0f;
		velX = 0;
		velY = 0;
	}
	
	@Override
	public Actor getActor() {
		return spider;
	}
	
	@Override
	public void tick(float deltaTime) {
		
		if (timer < 0.8f) {
			timer += deltaTime;
		} else {
			timer = 0.0f;
			newVelocity = true;
		}
		
		if (newVelocity) {
			newVelocity = false;
			// The angle lies in [-360, 360) degrees; a random value of 0.75 gives (270 - 180) * 2
			// = 180°, so velX = -300 and velY ≈ 0, with rotation -45.
			angle = (float) (360.0 * Math.random() - 180.0) * 2;
			spider.rotation = angle - 45 - 180;
			velX = (float) Math.cos( angle * Math.PI / 180 ) * MAX_SPEED;
			velY = (float) Math.sin( angle * Math.PI / 180 ) * MAX_SPEED;
			spider.setVelocity(velX, velY);
		}
		
		if( spider.xPos < 0 )
			spider.xPos = keeper.screenWidth;
		if( spider.xPos > keeper.screenWidth )
			spider.xPos = 0;
		if( spider.yPos < 0 )
			spider.yPos = keeper.screenHeight;
		if( spider.yPos > keeper.screenHeight )
			spider.yPos = 0;
			
	}

}
