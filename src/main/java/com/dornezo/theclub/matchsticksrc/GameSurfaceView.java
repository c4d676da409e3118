package com.dornezo.theclub.matchsticksrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dornezo.theclub.stsapi.GameKeeper;

/**
 * Drives the game loop: each frame ticks every updatable object and then draws the main draw list.
 */
public class GameSurfaceView extends View {
	
    // Keep an instance of our keeper class
    GameKeeper keeper;
    
    // start time will be used to pass to a tick method
    long lastTime = -1;
    
    // loop index and list size
    int i, len;

    // properties for the use when displaying the framerate/FPS
    private Paint textPaint;
	private Paint resPaint;
	private Paint resPaint2;
	
    private long prevFPSTime = -1l;
    private int numFrames = 0;
    private float fps = 0f;
    

	public GameSurfaceView(Context context, GameKeeper gk) {
		super(context);
		keeper = gk;
		
		textPaint = new Paint();
	    textPaint.setColor(Color.WHITE);
	    textPaint.setTextSize(20f);  
	    
	    resPaint = new Paint();
	    resPaint.setColor(Color.BLACK);
	    resPaint.setTextSize(25f);
	    
	    resPaint2 = new Paint();
	    resPaint2.setColor(Color.BLACK);
	    resPaint2.setTextSize(33f);

	}


	// Within this method we track the time since the last draw and loop through all
	// tickable objects in the list to call their tick method.  Next draw all visible
	// objects of the draw list.
    @Override
    protected void onDraw(Canvas canvas) {

    	// The first frame only records a start time, so the first real tick gets a sensible delta
    	// instead of one measured from zero.
    	if(lastTime == -1){
    		lastTime = System.currentTimeMillis();
    		invalidate();
    		return;
    	}

    	long time = System.currentTimeMillis();

    	// loop though the tickable objects list and call their tick methods
    	len = keeper.updateList.size();
    	for (i = 0; i < len; ++i)
    	{
    		// Milliseconds become seconds; for example, a 16 ms frame passes 0.016.
    		keeper.updateList.get(i).tick((time - lastTime) * 0.001f);
    	}	
    	lastTime = time;

    	// loop through the draw objects list and call their draw methods
    	len = keeper.drawList.size();          
    	for (i = 0; i < len; ++i) {

    		if(keeper.drawList.get(i).getVisible()){
    			keeper.drawList.get(i).draw(canvas);
    		}

    	}


    	numFrames++;

    	// this is for finding the fps
    	if (prevFPSTime == -1) prevFPSTime = System.currentTimeMillis();
    	long curFPSTime = System.currentTimeMillis();
    	if (curFPSTime - prevFPSTime > 1000) {
    		// Frames divided by elapsed seconds; for example, 62 frames over 1.05 seconds gives
    		// about 59 fps.
    		fps = numFrames / ((curFPSTime - prevFPSTime) * 0.001f);
    		numFrames = 0;
    		prevFPSTime = curFPSTime;
    	}


    	super.onDraw(canvas);
    	// Invalidating at the end schedules the next frame, which keeps the loop running.
    	invalidate();

    }





}
