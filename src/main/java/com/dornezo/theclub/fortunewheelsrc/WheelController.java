/*
 * Turns one swipe into a spin of the wheel actor and then slows the wheel until it stops at an
 * angle that depends on whether GameConfig marks the player as a winner. The constructor adds the
 * wheel to the keeper's draw and update lists, so GameView draws it and advances it. onTouch
 * records where the finger went down. On lift it sets the wheel's speed from the swipe length
 * compared with the screen height, and the swipe's direction around the center sets the sign.
 * isStriked then blocks further touches. Each tick brings the speed 1 closer to zero until it
 * reaches minSpeed, and after that the wheel stops inside or outside a window near 277.5 degrees
 * and asks the activity for the result screen.
 */
package com.dornezo.theclub.fortunewheelsrc;

import android.view.MotionEvent;
import android.view.View;

import com.dornezo.theclub.WheelOfFortuneActivity;
import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.Controller;
import com.dornezo.theclub.stsapi.GameKeeper;

import java.util.ArrayList;

public class WheelController extends Controller {
    
    //INSTANCE VARIABLES----------------------------------------------------------------------------
    private float startPointX;
    private float startPointY;
    private float endPointX;
    private float endPointY;
    private float centerPointX;
    private float centerPointY;
    private GameKeeper keeper;
    private Actor wheel;
    private WheelOfFortuneActivity act;
    /**
     * Set once a swipe gives a nonzero velocity; after that, touches are ignored and tick starts
     * slowing the wheel.
     */
    public boolean isStriked;
    /**
     * Holds a single target angle, 277.5 degrees, which both stop windows are built around.
     */
    private ArrayList<Float> winDegrees;

    //STATIC CONSTANTS------------------------------------------------------------------------------
    private static final float ACCELERATION = -1.0f;
    private static final float MIN_SPEED_WIN = 50.0f;
    private static final float MIN_SPEED_LOSS = 10.0f;
    private static final float SPEED =  500.0f;
    private static final float MIN_START_SPEED = 50.0f;
    
    //CONSTRUCTOR & FACTORY METHODS-----------------------------------------------------------------
    public WheelController(WheelOfFortuneActivity act, GameKeeper keeper, Actor w, float px, float py)
    {
        this.act = act;
        this.keeper = keeper;
        wheel = w;
        centerPointX = px;
        centerPointY  = py;
        keeper.drawList.add(wheel);
        keeper.updateList.add(wheel);
        isStriked = false;
        winDegrees = new ArrayList<Float>();
        winDegrees.add(277.5f);
        // A winning spin starts looking for its stop window at speed 50, and a losing spin at
        // speed 10.
        minSpeed = GameConfig.getInstance().isWinner() ? MIN_SPEED_WIN : MIN_SPEED_LOSS;
    }
    
    public boolean onTouch(View v, MotionEvent event) {
        // Once the wheel is struck, every touch is consumed and ignored.
        if(isStriked) return true;

        // Process each different event
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startPointX = event.getX();
                startPointY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Ignore move event.
                break;
            case MotionEvent.ACTION_UP:
                endPointX = event.getX();
                endPointY = event.getY();
                
                float vFactor;
                if(isCCW(startPointX, startPointY, endPointX, endPointY, centerPointX, centerPointY)){
                    // Speed is 500 times the swipe length divided by the screen height: a 400 px
                    // swipe on a 1600 px screen gives 0.25, so the speed is 125, and a 20 px swipe
                    // gives 6.25, which the check below raises to 50.
                    vFactor = (float)(Math.sqrt(Math.pow((startPointX - endPointX), 2) + Math.pow((startPointY - endPointY), 2)) / keeper.screenHeight);
                    wheel.rotationalVelocity = SPEED * vFactor;
                    // A nonzero swipe always spins at least at MIN_START_SPEED. A zero-length
                    // swipe (a tap) leaves the velocity at 0, and the wheel waits for a swipe.
                    if (wheel.rotationalVelocity > 0 && wheel.rotationalVelocity < MIN_START_SPEED)
                        wheel.rotationalVelocity = MIN_START_SPEED;
                }
                else{
                    vFactor = (float)Math.sqrt(Math.pow((startPointX - endPointX), 2) + Math.pow((startPointY - endPointY), 2)) / keeper.screenHeight;
                    // The same formula with a negative sign spins the wheel the other way.
                    wheel.rotationalVelocity = - vFactor * SPEED;
                    if (wheel.rotationalVelocity < 0 && wheel.rotationalVelocity > -MIN_START_SPEED)
                        wheel.rotationalVelocity = -MIN_START_SPEED;
                }

                isStriked = wheel.rotationalVelocity != 0;
                break;
            default:
                break;
        }
        return true;
    }

    //Define if counter clock wise
    private boolean isCCW(float ax, float ay, float bx, float by, float cx, float cy){
        // True when the cross product of (b−a) and (c−a) is positive, that is, when the center
        // lies on one side of the swipe line; for example, a=(0,0), b=(10,0) and c=(5,5) give 50 >
        // 0, which is true. A zero-length swipe gives false.
        return (cy - ay)*(bx - ax) > (by - ay) * (cx - ax);
    }

    //OVERRIDDEN METHODS----------------------------------------------------------------------------
    
    @Override
    public Actor getActor() {
        return wheel;
    }

    //Speed below which the wheel stops once it reaches a matching angle.
    private final float minSpeed;

    @Override
    public void tick(float deltaTime) {
        // The wheel does nothing before the first swipe and after a losing stop.
        if(keeper.isGameEnd || !isStriked) return;


        if (wheel.rotationalVelocity > 0)
        {
            if (wheel.rotationalVelocity > minSpeed)
            {
                // Going from 125 down to 50 takes 75 ticks.
                wheel.rotationalVelocity += ACCELERATION;
            }
            else
            {
                for (int i = 0; i < winDegrees.size(); i++)
                {
                    if (GameConfig.getInstance().isWinner())
                    {
                        // A winner stops only when the angle is strictly between 282.5 and 302.5
                        // degrees; until then the wheel keeps turning at the same low speed.
                        if (wheel.rotation % 360 > winDegrees.get(i) + 5 && wheel.rotation % 360 < winDegrees.get(i) + 25) {
                            wheel.rotationalVelocity = 0.0f;
                            act.createResultScreen();
                        }
                    }
                    else
                    {
                        // A loser stops at any angle outside 272.5 to 312.5, so the wheel only
                        // keeps turning while it is inside that band.
                        if (!(wheel.rotation % 360 > winDegrees.get(i) - 5 && wheel.rotation % 360 < winDegrees.get(i) + 35)) {
                            wheel.rotationalVelocity = 0.0f;
                            act.createResultScreen();
                            // Ending the game makes tick return at once from now on; a winning
                            // stop leaves the velocity at zero, so neither branch runs again.
                            keeper.isGameEnd = true;
                        }
                    }
                }
            }

        }
        // A separate if works here because a positive spin that was just stopped has a velocity of
        // zero and fails this test.
        if (wheel.rotationalVelocity < 0)
        {
            if (wheel.rotationalVelocity < -minSpeed)
            {
                // Subtracting the negative constant adds 1, which moves the velocity toward zero.
                wheel.rotationalVelocity -= ACCELERATION;
            }
            else
            {
                for (int i = 0; i < winDegrees.size(); i++)
                {
                    if (GameConfig.getInstance().isWinner())
                    {
                        // Actor keeps rotation in [0, 360), so (rotation + 360) % 360 is in
                        // [0, 360) too, however many turns a negative spin makes.
                        if ((wheel.rotation + 360) % 360 > winDegrees.get(i) + 5 && (wheel.rotation + 360) % 360 < winDegrees.get(i) + 25) {
                            wheel.rotationalVelocity = 0.0f;
                            act.createResultScreen();
                        }
                    }
                    else
                    {
                        if (!((wheel.rotation + 360) % 360 > winDegrees.get(i) - 5 && (wheel.rotation + 360) % 360 < winDegrees.get(i) + 35)) {
                            wheel.rotationalVelocity = 0.0f;
                            act.createResultScreen();
                            keeper.isGameEnd = true;
                        }
                    }
                }
            }
        }
    }
}
