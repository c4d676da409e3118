/*
 * Runs the game loop as a self-redrawing View: each onDraw ticks every object in the keeper's
 * update list with the elapsed seconds, draws the visible objects in its draw list, then calls
 * invalidate to schedule the next frame. After startSound, each frame also compares the microphone
 * volume with a threshold that holds for ten seconds and then decays. The first time the volume
 * exceeds it, flyAway launches the leaves and hasTriggered is set, so from then on every frame
 * asks the activity to create its result screen. Frames are counted to give an FPS figure about
 * once per second.
 */
package com.dornezo.theclub.windydaysrc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dornezo.theclub.WindyDayActivity;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.GameKeeper;

public class GameView extends View
{
    /**
     * Compared with VolumeMonitor.getVolume(), which divides the recorder amplitude by 2700, so
     * 12.12 means an amplitude of about 32724 out of 32767.
     */
    private static final float thresh = 12.12f;
    /**
     * Each game starts at the full threshold, which holds for its first ten seconds.
     */
    private float nowThresh = thresh;

    GameKeeper keeper;
    /**
     * -1 means no frame has run yet; the first onDraw only records the time, so the first tick
     * never gets a delta measured from zero.
     */
    long lastTime = -1;

    /**
     * Start of the current FPS window; it is also reused to refresh the threshold only on frames
     * where a window has just closed.
     */
    private long prevFPSTime = -1;
    /**
     * Set on the first frame that polls the microphone, not when the view is built.
     */
    private long startTime = -1;

    private int numFrames = 0;
    private float fps = 0.0f;

    private int drawNum = 0;

    private boolean isStarted;
    private boolean hasTriggered;
    private VolumeMonitor mon;

    private Paint textPaint;
    private Paint resPaint;
    private Paint resPaint2;

    private WindyDayActivity gameAct;

    public GameView(Context context, GameKeeper gk, Activity act)
    {
        super(context);

        keeper = gk;

        isStarted = false;
        hasTriggered = false;

        mon = new VolumeMonitor();

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20);

        resPaint = new Paint();
        resPaint.setColor(Color.BLACK);
        resPaint.setTextSize(25);

        resPaint2 = new Paint();
        resPaint2.setColor(Color.BLACK);
        resPaint2.setTextSize(33);

        this.gameAct = (WindyDayActivity) act;
    }

    protected void onDraw(Canvas canvas)
    {
        if(lastTime == -1)
        {
            lastTime = System.currentTimeMillis();
            invalidate();
        }
        else
        {
            long currentTime = System.currentTimeMillis();
            int len = keeper.updateList.size();

            // Calculate the deltaTime

            float deltaTime = (currentTime - lastTime) * 0.001f;
            // Tick all the objects

            for(int i = 0; i < len; i++)
                keeper.updateList.get(i).tick(deltaTime);

            lastTime = currentTime;

            len = keeper.drawList.size();

            // Draw all the objects

            for(int i = 0; i < len; i++)
            {
                if (keeper.drawList.get(i).getVisible()) {
                    keeper.drawList.get(i).draw(canvas);
                }
            }

            if (hasTriggered)
            {
                gameAct.createResultScreen();
            }

            numFrames++;
            if(prevFPSTime == -1)
                prevFPSTime = System.currentTimeMillis();

            long curFPSTime = System.currentTimeMillis();
            // The window closes after more than 1000 ms, e.g. 61 frames over 1016 ms gives 61 /
            // 1.016 ≈ 60 fps.
            if((curFPSTime - prevFPSTime) > 1000)
            {
                fps = numFrames / ((curFPSTime - prevFPSTime) * 0.001f);
                numFrames = 0;
                prevFPSTime = curFPSTime;
            }

            if (isStarted && !hasTriggered && gameAct.isGameExecuting) {
                    if (startTime == -1) {
                        startTime = System.currentTimeMillis();
                    }

                    // True only on the frame that just reset prevFPSTime, so the threshold changes
                    // at most about once per second.
                    if (prevFPSTime == curFPSTime) {
                        long curTime = System.currentTimeMillis();
                        int step = (int) ((curTime - startTime) / 1000);
                        // We will go for 10 seconds, at constant then a decreasing exponential
                        if (step <= 10) {
                            nowThresh = thresh;
                        } else if (step > 10 && step < 20) {
                            // Gaussian decay from the full threshold: step 15 gives 12.12 ×
                            // e^(-0.5) ≈ 7.35, step 19 gives 12.12 × e^(-1.62) ≈ 2.40. From step
                            // 20 on no branch runs, so the last value set is kept.
                            nowThresh = (float) (thresh * Math.exp(-((step - 10) * (step - 10)) / 50.0));
                        }
                    }

                    float amp = (float) mon.getVolume();
                    if (amp > nowThresh) {
                        flyAway();
                        // Set after flyAway so the leaves are launched once and this check stops
                        // polling.
                        hasTriggered = true;
                    }
                }

            super.onDraw(canvas);
            invalidate();
            if (drawNum < 2 )
                drawNum++;
        }
    }

    /**
     * Pushes each leaf away from a point 10 pixels below the bottom centre of the screen. Speed is
     * maxMag minus the leaf's distance, so nearer leaves fly faster. On a 480×800 screen, a leaf
     * at (240, 400) is 410 from that point and maxMag ≈ 835.2, giving velocity (0, -425.2). The
     * extra -20 then makes it (0, -445.2), upward in screen coordinates.
     */
    public void flyAway()
    {
        int numLeaves = keeper.leaves.size();

        float screenCenterX = keeper.screenWidth * .5f;

        for (int i=0; i < numLeaves; i++)
        {
            Actor leaf = keeper.leaves.get(i);
            float xVel = leaf.xPos - screenCenterX;
            float yVel = leaf.yPos - (keeper.screenHeight + 10);
            float mag = (float) Math.sqrt(xVel * xVel + yVel * yVel);
            float maxMag = (float)Math.sqrt(screenCenterX * screenCenterX + keeper.screenHeight * keeper.screenHeight);
            xVel /= mag;
            yVel /= mag;
            xVel *= (maxMag - mag);
            yVel *= (maxMag - mag);
            leaf.setVelocity(xVel, yVel - 20);

            // Two leaves will be spun
            if (i < 2)
            {
                leaf.rotationalVelocity = 90.0f;
            }
        }
    }

    public void stopSound()
    {
        this.isStarted = false;
        this.mon.stop();
    }

    public void startSound()
    {
        this.isStarted = true;
        this.mon.start();
    }
}
