package com.dornezo.theclub.matchsticksrc;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dornezo.theclub.MatchstickMysteryActivity;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.BitmapIDrawable;
import com.dornezo.theclub.stsapi.Controller;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.IMessageListener;

/**
 * Runs the spider through three phases in order: hidden, wandering toward the match stick, then
 * bouncing on the result screen.
 */
public class BigSpiderController extends Controller implements
IMessageListener {

    // Need references to the spider and keeper to be able to perform necessary operations on them 
    public Actor spider;
    private GameKeeper keeper;

    // A reference to the match stick controller from which it will obtain the location of the
    // match stick, for the spider to know where to go
    private MatchstickController matchCtlr;

    // following is used to access activity methods to create the different screens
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

    // used for the jump animation for the spider
    private int damperDist;
    private int damperStep;

    // store start y and x slot for hiding condition
    private int startX;
    private int startY;    

    // flag to indicate if the match stick has moved from origin or not
    private boolean hasMoved;
    
    // flag: if true the spider will be hidden, if false it will be wandering around
    // if that also is false, it will be jumping up
    private boolean isHiding;
    private boolean isWandering;


    // starts hidden, waiting for the match stick to move away
    public BigSpiderController(MatchstickMysteryActivity mmact, GameKeeper keeper, Actor spider, int offsetX, int offsetY) {
        this.act = mmact;
        this.keeper = keeper;
        this.spider = spider;

        this.scale = 3f;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        isHiding = true;
        isWandering = false;
        step = 8;
        timer = 0;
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

        // Only the first "match" message records the controller and the cursor start slot; later
        // ones just reset the spider's source position.
        if(message.toLowerCase().equals("match") && instigator instanceof MatchstickController){

            srcX = (int) spider.xPos;
            srcY = (int) spider.yPos;

            if(matchCtlr == null){
                matchCtlr = (MatchstickController) instigator;
                startX = (int) keeper.cursorX;
                startY = (int) keeper.cursorY;
            }           

        }

    }

    @Override
    public Actor getActor() {
        return spider;
    }

    @Override
    public void tick(float deltaTime) {

        // first the hiding condition
        if(isHiding){

            // first wait until the match stick goes a half screen away from the origin slot
            if(hasMoved){
                // wait a minimun of 3 seconds before the spider can be shown/ activated
                if(timer < 3f){
                    timer += deltaTime;
                
                // then check if the trigger position is reached or not
                }else if(Math.abs(keeper.cursorX-spider.xPos)<20f){

                    // activate the spider now
                    keeper.drawList.add(spider);
                    isHiding = false;
                    isWandering = true;
                    timer = 0;
                    spider.xPos = keeper.cursorX;
                    // Appears 200 pixels above the cursor, so wandering starts by moving down
                    // toward it.
                    spider.yPos = keeper.cursorY-200f;
                    srcX = spider.xPos;
                    srcY = spider.yPos;
                    // Set here so the ghost stops its own proximity checks once the spider has
                    // shown up.
                    keeper.isGameEnd = true;

                }
            // if not, then check if it is a half screen away or not
            }else{
             
                // measure the distance of the cursor from origin slot                                
                if(matchCtlr != null && (Math.pow(startX - keeper.cursorX, 2) + Math.pow(startY - keeper.cursorY,2)) > Math.pow(((keeper.screenWidth/2)),2)){
                    hasMoved = true;
                }
                
            }
            
        }

        if(isWandering){
            // initialize desX and desY at the location of the match stick, slightly shifted for
            // the spider to follow correctly
            desX = keeper.cursorX+offsetX;
            desY = keeper.cursorY+offsetY+30f;

            // Snapping when under one step keeps the spider from jittering past the target; with
            // step 8 and a 5 pixel gap it lands exactly.
            if(Math.abs(desX-srcX)<step){
                srcX = desX;
            }
            if(Math.abs(desY-srcY)<step){
                srcY = desY;
            }

            // if there is a difference between the source and destination of spider then move it by step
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

            spider.setTranslation(srcX,srcY);


            // Both gaps are exactly zero only after the snap above, which is why the end timer
            // waits for that snap.
            if((desX-srcX==0f)&&(desY-srcY==0f)){

                // wait for some time then change image and wait again and then change image again
                if(timer<0.5f){    
                    timer+=deltaTime;
                }else if(timer>=0.5f && timer<1.5f){

                    // The lists are cleared once per run, between 0.5 and 1.5 seconds; the flag
                    // stops a fresh cover bitmap on every tick.
                    if(!isListClear){
                        // clear all the lists and finally change the image at the end
                        keeper.drawList.clear();
                        // clear the background                    
                        BitmapIDrawable cover = new BitmapIDrawable(Bitmap.createBitmap(keeper.screenWidth,keeper.screenHeight, Bitmap.Config.RGB_565), null, new Rect(0, 0, keeper.screenWidth, keeper.screenHeight), null);
                        keeper.drawList.add(cover);
                        keeper.backgroundDrawList.clear();
                        isListClear = true; 

                        act.createInstructionScreen(2);
                    }


                    timer+=deltaTime;

                }else{ // greater than 1.5

                    isWandering = false;
                    act.createResultScreen();
                    isJumping = true;
                    // A null spider tells the jumping phase to build the result spider on its next
                    // tick.
                    spider = null; // recreated as the result spider in the jumping phase

                }



            }

        }

        if(isJumping){

            // create the result spider on the first jumping tick
            if(spider == null){
                // place it at the middle bottom of the screen
                spider = new Actor(keeper.resourceManager.getBitmap("result_spider"),keeper.screenWidth/2,keeper.screenHeight, scale);	
                // The bounce starts at half the bitmap height, so it first moves down toward the
                // -20 to 20 band before oscillating.
                damperDist = spider.bitmap.getHeight()/2;
                keeper.drawList.add(spider); 

            }

            // make the spider jump up and down
            if( (damperDist==-20 && damperStep < 0) || (damperDist==20 && damperStep > 0) ){
                damperStep = -damperStep; // change directions of the oscillation        
            }                

            damperDist+=damperStep;

            // The scaled bitmap height is subtracted so the spider rests above the bottom edge.
            spider.setTranslation(keeper.screenWidth/2,keeper.screenHeight+damperDist-keeper.resourceManager.getBitmap("result_spider").getHeight()*scale);

        }

    }

}
