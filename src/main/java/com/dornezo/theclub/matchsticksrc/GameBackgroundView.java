package com.dornezo.theclub.matchsticksrc;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.dornezo.theclub.stsapi.GameKeeper;

/**
 * Draws the background draw list as a layer below the main game view.
 */
public class GameBackgroundView extends View {

	// keep a reference of the keeper object to be able to access the background draw list
	GameKeeper keeper;


	int len;
	
	public GameBackgroundView(Context context, GameKeeper keeper) {
		super(context);

		this.keeper = keeper;


	}


	// Draw all visible objects of the keeper's background draw list.
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);      


		len = keeper.backgroundDrawList.size();          

		for (int i = 0; i < len; ++i) {

			if(keeper.backgroundDrawList.get(i).getVisible()){
				keeper.backgroundDrawList.get(i).draw(canvas);
			}

		}

		
		// invalidate to force a repaint as fast as possible
		invalidate(); 

	}


}
