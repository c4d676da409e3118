/*
 * Flies a ticket actor toward the match once the match head touches it. On a "match" message from
 * MatchstickController, receiveMessage tests the squared distance from the match head to the
 * ticket. On a hit it flags the game end, fixes the start and the destination (cursor plus
 * offsets), and enables stepping. tick then moves the ticket and asks the activity for the result
 * screen on arrival.
 */
package com.dornezo.theclub.matchsticksrc;

import com.dornezo.theclub.MatchstickMysteryActivity;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.Controller;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.IMessageListener;

public class TicketController extends Controller implements IMessageListener{

	private GameKeeper keeper;
	private MatchstickMysteryActivity act;
	private boolean isTick;
	public Actor ticket; 
	private int offsetX, offsetY;
	private int stepX, stepY;
	private int srcX, srcY, desX, desY;
	private static final int STEP = 5;
	
	public TicketController(MatchstickMysteryActivity mmact, GameKeeper keeper, Actor ticket, int offsetX, int offsetY) {
		this.act = mmact;
		this.keeper = keeper;
		this.ticket = ticket;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		keeper.backgroundDrawList.add(ticket);
		isTick = false;
		this.stepX = STEP;
		this.stepY = STEP;
	}
	
	@Override
	public void receiveMessage(String message, Object instigator) {
		if (message.toLowerCase().equals("match") && instigator instanceof MatchstickController) {
			MatchstickController matchCtlr = (MatchstickController) instigator;
			// The head sits at the match position plus the head offset; the threshold of 100 * 12
			// * 12 = 14400 means a reach of 120 pixels.
			if ((float) (Math.pow(matchCtlr.getActor().xPos - getActor().xPos, 2) +
					Math.pow((matchCtlr.getActor().yPos + MatchstickController.getMatchHeadOffset() - getActor().yPos), 2))
					<= MatchstickController.getThreshSquaredToMatch()) {
				keeper.isGameEnd = true;
				srcX = (int)ticket.xPos;
				srcY = (int)ticket.yPos;
				desX = (int)(keeper.cursorX + offsetX);
				desY = (int)(keeper.cursorY + offsetY);
				isTick = true;
			}
			
		}
	}
	
	@Override
	public Actor getActor() {
		return ticket;
	}
	
	@Override
	public void tick(float deltaTime) {
		if (isTick) {
			// A step shrinks by one on each tick where the remaining distance on that axis is
			// below it.
			if (Math.abs(desX - srcX) < stepX)
				stepX--;
			if (Math.abs(desY - srcY) < stepY)
				stepY--;
			if (desX - srcX > 0)
				srcX += stepX;
			if (desX - srcX < 0)
				srcX -= stepX;
			if (desY - srcY > 0)
				srcY += stepY;
			if (desY - srcY < 0)
				srcY -= stepY;
			ticket.setTranslation(srcX, srcY);
			
			// Arrival needs both remaining distances to be exactly zero.
			if (desX - srcX == 0 && desY - srcY == 0) {
				isTick = false;
				act.createResultScreen();
			}
		}
	}
	
}
