/*
 * Runs the game loop from onDraw. Each frame converts the milliseconds since the last frame to
 * seconds, ticks every item in the keeper's updateList, draws every visible item in its drawList,
 * and calls invalidate so that Android draws the view again. The loop therefore keeps running only
 * while the view keeps being drawn. A frame counter also works out frames per second over windows
 * longer than one second.
 */
package com.dornezo.theclub.fortunewheelsrc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dornezo.theclub.WheelOfFortuneActivity;
import com.dornezo.theclub.stsapi.GameKeeper;

public class GameView extends View {

    /** The game keeper. */
    GameKeeper keeper;
    /**
     * A value of -1 means no frame has been drawn yet.
     */
    long lastTime = -1;



    private long prevFPSTime = -1;
    private int numFrames = 0;
    private float fps = 0f;
    private Paint textPaint;
    private Paint resPaint;
    private Paint resPaint2;
    private boolean hasTriggered;
    private WheelOfFortuneActivity gameAct;

    /**
     * Instantiates a new game view.
     *
     * @param context the context
     */
    public GameView(final Context context, final GameKeeper gk, Activity act) {
        super(context);

        keeper = gk;

        hasTriggered = false;
        textPaint = new Paint();
        textPaint.setColor(0xFF000000);
        textPaint.setTextSize(20);
        resPaint = new Paint();
        resPaint.setColor(0xFF000000);
        resPaint.setTextSize(25);
        resPaint2 = new Paint();
        resPaint2.setColor(0xFF000000);
        resPaint2.setTextSize(33);
    }



    @Override
    protected void onDraw(Canvas canvas) {

        //If it's the first time
        if(lastTime == -1f)
        {
            lastTime = System.currentTimeMillis();
            invalidate(); //Force the view to be immediately redrawn
        }
        else
        {
            long currentTime = System.currentTimeMillis();
            // len is read before the loop, so items added to updateList during a tick wait until
            // the next frame.
            int len = keeper.updateList.size();


            // Converts milliseconds to seconds, for example 16 ms to 0.016.
            float deltaTime = (currentTime - lastTime) * 0.001f;
            //update all the items
            for(int i = 0; i < len; i++)
            {
                keeper.updateList.get(i).tick(deltaTime);
            }

            lastTime = currentTime;

            //Draw
            len = keeper.drawList.size();
            for(int i = 0; i < len; i++)
            {
                // Items whose getVisible returns false are still ticked but are not drawn.
                if(keeper.drawList.get(i).getVisible())
                    keeper.drawList.get(i).draw(canvas);
            }

            if(hasTriggered)
            {
                gameAct.createResultScreen();
            }

            numFrames++;
            if(prevFPSTime == -1)
            {
                prevFPSTime = System.currentTimeMillis();
            }

            long curFPSTime = System.currentTimeMillis();

            if(curFPSTime - prevFPSTime > 1000)
            {
                // For example, 61 frames in 1016 ms gives about 60.0 frames per second, and then
                // the window starts again.
                fps = numFrames / ((curFPSTime - prevFPSTime) * 0.001f);
                numFrames = 0;
                prevFPSTime = curFPSTime;
            }
            super.onDraw(canvas);
            // Asking for a redraw at the end of every frame is what keeps the loop going.
            invalidate(); //Force the view to be immediately redrawn

        }
    }
}
