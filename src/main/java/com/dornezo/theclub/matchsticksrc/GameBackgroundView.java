package com.dornezo.theclub.matchsticksrc;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.dornezo.theclub.stsapi.GameKeeper;

/**
 * Draws the second draw list as a background layer below the main game view.
 */
public class GameBackgroundView extends View {

	// keep a reference of the keeper object to be able to access the second draw list
	GameKeeper gk;


	int len;
	
	public GameBackgroundView(Context context, GameKeeper keeper) {
		super(context);

		this.gk = keeper;


	}


	// Draw all visible objects of the keeper's second draw list.
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);      


		len = gk.drawList2nd.size();          

		for (int i = 0; i < len; ++i) {

			if(gk.drawList2nd.get(i).getVisible()){
				gk.drawList2nd.get(i).draw(canvas);
			}

		}

		
		// invalidate to force a repaint as fast as possible
		invalidate(); 

	}


}
