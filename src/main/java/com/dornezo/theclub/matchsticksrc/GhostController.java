package com.dornezo.theclub.matchsticksrc;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dornezo.theclub.MatchstickMysteryActivity;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.BitmapIDrawable;
import com.dornezo.theclub.stsapi.Controller;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.IMessageListener;
import com.dornezo.theclub.stsapi.SAnimation;

/**
 * Runs the ghost through three phases in order: hidden, wandering toward the match stick while
 * growing, then bouncing on the result screen.
 */
public class GhostController extends Controller implements
IMessageListener {

    // Need references to the ghost and keeper to be able to perform necessary operations on them 
    public Actor ghost;
    private GameKeeper keeper;

    // A reference to the match stick controller from which it will obtain the location of the
    // match stick, for the ghost to know where to go
    private MatchstickController matchCtlr;

    // following line is used to access its methods to create the different screens
    private MatchstickMysteryActivity act;

    // make source and destination variables
    private float srcX;
    private float srcY;  
    private float desX; 
    private float desY; 

    // keep track of the time that has passed
    private float timer;

    // offset to follow the cursor correctly
    private int offsetX;
    private int offsetY;

    // the speed to move at, scale to draw at
    private int step;
    private float scale;

    // flag set once the draw lists have been cleared
    private boolean isListClear;

    // flag to indicate when the jumping phase begins
    private boolean isJumping;

    // used for the jump animation for the ghost
    private int damperDist;
    private int damperStep;

    // store start y and x slot for hiding condition
    private int startX;
    private int startY;    

    // flag to indicate if the match stick has moved from origin or not
    private boolean hasMoved;	

    // animation of the ghost shown once it has reached the match stick
    private SAnimation ghostAnim;

    // flag: if true the ghost will be hidden, if false it will be wandering around
    // if that also is false, it will be jumping up
    private boolean isHiding;
    private boolean isWandering;

    // starts hidden, waiting for the match stick to move away
    public GhostController(MatchstickMysteryActivity mmact, GameKeeper keeper, Actor ghost, int offsetX, int offsetY) {
        this.act = mmact;
        this.keeper = keeper;
        this.ghost = ghost;

        this.scale = 1f;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        isHiding = true;
        isWandering = false;
        step = 2;
        timer = 0;
        ghostAnim = null;
        isListClear = false;

        isJumping = false;
        damperDist = 0;
        damperStep = -1;

        startX = 0;
        startY = 0;
        hasMoved = false;


    }

    // messages are sent to this controller by other controllers that have an association with it
    @Override
    public void receiveMessage(String message, Object instigator) {

        // Only the first "match" message binds the controller and the start slot; later messages
        // only resync the source position.
        if(message.toLowerCase().equals("match") && instigator instanceof MatchstickController){

            srcX = (int) ghost.xPos;
            srcY = (int) ghost.yPos;

            if(matchCtlr == null){
                matchCtlr = (MatchstickController) instigator;
                startX = (int) keeper.cursorX;
                startY = (int) keeper.cursorY;
            }           

        }

    }

    @Override
    public void tick(float deltaTime) {

        // first the hiding condition
        if(isHiding){

            // first wait until the cursor goes a half screen away from the origin slot
            if(hasMoved){
                // wait a minimun of 3 seconds before the ghost can be shown/ activated
                if(timer < 3f){
                    timer += deltaTime;
                }else{

                    // activate the ghost now
                    keeper.backgroundDrawList.add(ghost);
                    // The ghost goes in the update list as well because it is animated and must be
                    // ticked.
                    keeper.updateList.add(ghost);
                    isHiding = false;
                    isWandering = true;
                    timer = 0;

                }

                // if not, then check if it is a half screen away or not
            }else{

                // measure the distance of the cursor from origin

                if(matchCtlr != null && (Math.pow(startX - keeper.cursorX, 2) + Math.pow(startY - keeper.cursorY,2)) > Math.pow(((keeper.screenWidth/2)),2)){
                    hasMoved = true;
                }

            }

        }

        if(isWandering){

            // initialize desX and desY at the location of the match stick, slightly shifted
            // for match stick head to touch the ghost correctly
            desX = keeper.cursorX+offsetX;
            desY = keeper.cursorY+offsetY+20f;

            // Snapping within one step makes the zero-gap arrival check below reachable.
            if(Math.abs(desX-srcX)<step){
                srcX = desX;
            }
            if(Math.abs(desY-srcY)<step){
                srcY = desY;
            }

            // if there is a difference between the source and destination of ghost then move it by step
            // in the direction of destination
            if(desX-srcX>0f){
                srcX+=step;
            }
            if(desX-srcX<0f){
                srcX-=step;
            }
            if(desY-srcY>0f){
                srcY+=step;
            }
            if(desY-srcY<0f){
                srcY-=step;
            }

            ghost.setTranslation(srcX,srcY);

            // check whether the ghost has to be displayed larger
            if(!keeper.isGameEnd){

                // check the distance between the head of the match stick, which we already
                // have available in the match stick controller instance and the ghost instance

                // get the distance between match stick head and the ghost
                if((float) (Math.pow(matchCtlr.getActor().xPos - getActor().xPos, 2) + 
                        Math.pow(matchCtlr.getActor().yPos+MatchstickController.getMatchHeadOffset() - getActor().yPos,2))<=MatchstickController.getThreshSquaredToMatch()){

                    // expand the ghost
                    step = 3;
                    keeper.isGameEnd = true;
                }


            }else{
                // Grows by 0.05 per tick from 1, so it reaches 2 after about 20 ticks.
                if(scale < 2f){
                    scale+=0.05f;
                    ghost.setScale(scale);
                }

            }


            if((desX-srcX==0f)&&(desY-srcY==0f)){

                // set the animation ghost behind the current ghost, once: not again after the
                // lists are cleared
                if(ghostAnim == null && !isListClear){
                    ghostAnim = new SAnimation(keeper.resourceManager.getBitmap("ghost_animation"), "ghost_animation.json",keeper, ghost.xPos, ghost.yPos, false, 4f, 0.8f);
                    ghostAnim.setPause(true, 1);
                    keeper.backgroundDrawList.add(ghostAnim);
                    keeper.updateList.add(ghostAnim);
                }


                // wait for some time then change image and wait again and then change image again
                if(timer<0.5f){    
                    timer+=deltaTime;

                }else if(timer>=0.5f && timer<1.5f){

                    // Runs only once; clearing the background draw list drops the animation too, so
                    // the reference is released here.
                    if(!isListClear){
                        // clear all the lists and finally change the image at the end
                        keeper.drawList.clear();
                        // clear the background                    
                        BitmapIDrawable cover = new BitmapIDrawable(Bitmap.createBitmap(keeper.screenWidth,keeper.screenHeight, Bitmap.Config.RGB_565), null, new Rect(0, 0, keeper.screenWidth, keeper.screenHeight), null);
                        keeper.drawList.add(cover);
                        keeper.backgroundDrawList.clear();
                        isListClear = true; 

                        ghostAnim = null;
                        act.createInstructionScreen(2);

                    }


                    timer+=deltaTime;

                }else{ // greater than 1.5

                    isWandering = false;	
                    isJumping = true;
                    // A null ghost makes the jumping phase create the result ghost on its next
                    // tick.
                    ghost = null; // recreated as the result ghost in the jumping phase

                    act.createResultScreen();

                }


            }

        }

        if(isJumping){

            // create the result ghost on the first jumping tick
            if(ghost == null){
                // place it at the middle bottom of the screen
                ghost = new Actor(keeper.resourceManager.getBitmap("ghost"),keeper.screenWidth/2,keeper.screenHeight);	
                damperDist = ghost.bitmap.getHeight()/2;
                keeper.drawList.add(ghost); 

            }

            // make the ghost jump up and down
            if( (damperDist==-20 && damperStep < 0) || (damperDist==20 && damperStep > 0) ){
                damperStep = -damperStep; // change directions of the oscillation        
            }  

            damperDist+=damperStep;

            // Scale is applied every tick because the new actor is built with no scale argument.
            ghost.setScale(1.8f);
            ghost.setTranslation(keeper.screenWidth/2,keeper.screenHeight+damperDist);	

        }

    }

    @Override
    public Actor getActor() {
        return ghost;
    }

}
