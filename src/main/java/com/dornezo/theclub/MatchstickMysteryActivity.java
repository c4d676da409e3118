/*
 * Hosts a full-screen matchstick game and the result box that follows it. onCreate builds one
 * GameKeeper that holds the screen size, density, and the background and surface views, then
 * spends a play. After that it either starts gameplay or, when GameConfig says no play is allowed,
 * goes straight to an "already played" result. createGameplay loads bitmaps once through
 * initialize and registers drawables and controllers on the keeper's lists, and touches on the
 * surface drive the matchstick controller until the keeper reports the game ended.
 * createResultScreen hides the instructions and, through GameManager, fills and animates the
 * result box. The flags isGameExecuting, isResultShowing and isInitialized stop each stage from
 * running twice.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.tasks.SpendPlayTask;
import com.dornezo.theclub.matchsticksrc.BigSpiderController;
import com.dornezo.theclub.matchsticksrc.GameBackgroundView;
import com.dornezo.theclub.matchsticksrc.GameSurfaceView;
import com.dornezo.theclub.matchsticksrc.GhostController;
import com.dornezo.theclub.matchsticksrc.GoblinController;
import com.dornezo.theclub.matchsticksrc.MatchstickController;
import com.dornezo.theclub.matchsticksrc.SpiderController;
import com.dornezo.theclub.matchsticksrc.TicketController;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.BitmapIDrawable;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.SAnimation;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.GameManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class MatchstickMysteryActivity extends Activity implements View.OnTouchListener{
    
    private final static String logTag = "MatchstickMystery";
    /**
     * Set by createGameplay and read by gameWon and gameLost. Results are shown only while this is
     * true.
     */
    public boolean isGameExecuting = false;                   
    /**
     * Set at the start of createResultScreen, so the result screen can be built at most once per
     * activity instance.
     */
    public boolean isResultShowing = false;                 
    
    private final static int TAG_GAME_AUTHORIZE    = 0;    
    private final static int TAG_GAME_DIDWIN       = 1;    
    
    //VARIABLES FOR GAMEPLAY
    public GameKeeper keeper;
    private GameBackgroundView bgView;            	// Background image
    private GameSurfaceView surView;              	// Game animation 
    private LinearLayout gameBackground;            // main view
    private LinearLayout gameSurface;            	// main view   
    
    //VARIABLES FOR SPENDABLES
    public GameManager mGameManager;
    private ImageView backgroundImageView;
    private ImageView introImageView;
    private LinearLayout dealLayout;
    
    //GAME OVER FUNCTIONS AND VARIABLES
    boolean mGamePlayed = false;
    private View resultBox;
    private Button redeemButton;
    private TextView feedbackText;
    private ImageView resultsImageView;
    /**
     * Favorites for the current venue, filtered in onCreate to entries whose value is "Tenant",
     * and used to build the deal cell.
     */
    HashMap<Integer, String> mFavorites; 
    private Venue mVenue;
    
    //GAME INSTRUCTION FUNCTIONS
    private RelativeLayout instruction;    
	private ImageView strikeMatchIV;
	private ImageView moveMatchIV;
	private Animation scrollLeftIn;	
	private Animation scrollLeftOut;
    
	//CONTROLLERS
    private MatchstickController matchCtlr;
	/**
	 * Set by both createGameplay and initialize so the bitmaps are registered only once.
	 */
	private boolean isInitialized = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView below, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display disp = getWindowManager().getDefaultDisplay(); 
        
        // The keeper is filled before the views are built from it, and the views are stored back
        // on it so controllers can reach them.
        keeper = new GameKeeper(this);
        keeper.screenWidth = disp.getWidth();
        keeper.screenHeight = disp.getHeight(); 
    
        bgView = new GameBackgroundView(this, keeper);                       
       
        surView = new GameSurfaceView(this, keeper);     
        // Every touch on the game surface is routed to onTouch below.
        surView.setOnTouchListener(this); 
        
        keeper.bgView = bgView;
        keeper.surView = surView;
               
        setContentView(R.layout.matchstickmystery); 
        
        gameSurface = (LinearLayout) findViewById(R.id.game_surface);
        // The game surface exists from the start, so createResultScreen can still paint its
        // background when gameplay never ran.
        gameSurface.addView(surView); 
        
        mVenue = TheClubApplication.getCurrentVenue();
        // Assumes a current venue is set; getId is called on it directly.
        mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getId() );
        
        //clean up to include only tenants
        Iterator<Map.Entry<Integer, String>> it = mFavorites.entrySet().iterator();
        // Removal goes through the iterator because removing from the map while iterating it would
        // throw ConcurrentModificationException. Every value must be non-null, since
        // equalsIgnoreCase is called on it.
        while (it.hasNext())
        {
            Map.Entry<Integer, String> entry = it.next();
            if(!entry.getValue().equalsIgnoreCase("Tenant"))
            {
                it.remove();
            }
        }
        
        backgroundImageView = new ImageView(this);
        introImageView		= new ImageView(this);
        resultBox			= findViewById(R.id.game_result_box);
        resultsImageView 	= (ImageView) findViewById(R.id.congrats_banner);
        feedbackText		= (TextView) findViewById(R.id.congrats_label);
        redeemButton		= (Button) findViewById(R.id.redeem_button);
        dealLayout			= (LinearLayout) findViewById(R.id.deal);
        instruction			= (RelativeLayout)findViewById(R.id.game_instruction);        
       	strikeMatchIV		= (ImageView) findViewById(R.id.strike_match);
    	moveMatchIV			= (ImageView) findViewById(R.id.move_match);    

    	scrollLeftIn		=  AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
    	scrollLeftOut 		=  AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);

    	
        // Created before createGameplay because initialize reads its background image for the
        // "background" bitmap.
        mGameManager = new GameManager(
                        getApplicationContext(), 
                        resultBox,
                        backgroundImageView,
                        introImageView,
                        resultsImageView,
                        redeemButton,
                        dealLayout,
                        feedbackText);       
    	
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density is stored after the views are created, so anything reading keeper.dpi must do so
        // later than construction.
        keeper.dpi = metrics.densityDpi;
        
        //SET AS PLAYED on SERVER
        new SpendPlayTask().execute(TheClubApplication.getUdid());  // Spend a play
        
        
    	// The spend task above runs on every launch, before this check, whichever branch is taken.
    	if(GameConfig.getInstance().canPlay()){
            createGameplay();

    	}else{
    		mGamePlayed = true;
            createResultScreen();
    	}    	
	}
	
	    
    @Override
    protected void onStart() 
	{
        super.onStart();  
	}

	@Override
	protected void onStop() 
	{
 	   super.onStop();
	}	 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    //For back button support
	    if (!TheClubApplication.isEclairOrGreater()) {              
	        // Before Eclair the framework does not call onBackPressed, so the back key is mapped
	        // to it by hand; a repeat count of 0 ignores auto-repeat while the key is held.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
	        	onBackPressed();
	     }
	     
	     return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back always closes the activity, whether the game or the result box is showing.
		finish();	
	}
	  
    @Override
	public boolean onCreateOptionsMenu(Menu menu){
	  		menu.add("Rules").setIcon(R.drawable.ic_menu_rules).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	                public boolean onMenuItemClick(MenuItem item) {          	
	           	 		Intent myIntent = new Intent(MatchstickMysteryActivity.this, PlayADayRulesActivity.class);
	           	 		startActivity(myIntent);   
	                   // Returning false leaves the menu item to the default handling after the
	                   // rules activity has been started.
	                   return false;
	                }
	            });   
	        return super.onCreateOptionsMenu(menu);
	}

	public void createGameplay(){
		
		// Guard so a second call cannot add the background view again or add a second set of
		// controllers.
		if(isGameExecuting == false){
			isGameExecuting = true;
			
            if(isInitialized == false){
                // initialize checks and sets isInitialized itself, so setting it here again
                // changes nothing.
                initialize();
                isInitialized = true;           
            }
	
            gameBackground = (LinearLayout) findViewById(R.id.game_background);
            gameBackground.addView(bgView); 
            gameBackground.setBackgroundColor(Color.BLACK);
            
            // Keeps the animated surface above the background layout that was just filled.
            gameSurface.bringToFront();
            
            //Add Background Image
            BitmapIDrawable bg = new BitmapIDrawable(keeper, 
                            "background",
                            null, 
                            new Rect(0, 0 ,keeper.screenWidth, keeper.screenHeight),
                            null);
            // The bitmap key "background" is the one registered by initialize; each key fetched in
            // this method must match one added there.
            keeper.backgroundDrawList.add(bg);
            
            
            
            //Add bat animation
            SAnimation bat =   new SAnimation(keeper.resourceManager.getBitmap("bat_animation"), 
                    "bat_animation.json",
                    keeper, 
                    (int)(Math.random()*keeper.screenWidth) , 
                    (int)(Math.random()*keeper. screenHeight), 
                    true, 
                    6, 
                    0.8f);
            
            // The bat is both drawn and updated, so it is put on both lists.
            keeper.backgroundDrawList.add(bat);
            keeper.updateList.add(bat);
            
            // Each spider starts at a random point with 0 <= x < screenWidth and 0 <= y <
            // screenHeight. Only its controller is registered, so drawing is left to the
            // controller.
            int spiderAmount=6;
            Actor[] spider = new Actor[spiderAmount];
            SpiderController[] spiderCtlr = new SpiderController[spiderAmount];
            
            for (int i = 0; i < spiderAmount; i++) {
                spider[i] =  new Actor(keeper.resourceManager.getBitmap("spider"), 
                                (int)(Math.random()*keeper.screenWidth) , 
                                (int)(Math.random()*keeper.screenHeight));
        
                spiderCtlr[i] = new SpiderController(keeper, spider[i]);
                keeper.updateList.add(spiderCtlr[i]);            	
            }
     
            //Add Matchstick
            Bitmap matchBmp = keeper.resourceManager.getBitmap("match");
            // The match starts 70 px right of and 150 px below the screen centre; on a 480 x 800
            // screen that is (310, 550).
            Actor matchstick = new Actor(matchBmp, 
            		keeper.screenWidth/2f + (70), 
            		keeper.screenHeight/2f + (150));  
        
            matchCtlr = new MatchstickController(this, keeper, matchstick, 0, 30);
            keeper.updateList.add(matchCtlr);     
           
            
            // The winner decision comes from the config before play, so touches cannot change the
            // outcome; they only decide how it is revealed.
            boolean winner=GameConfig.getInstance().isWinner();
            if(winner){
                
                //Add Ticket or Winning Object
	            Bitmap ticketBmp = keeper.resourceManager.getBitmap("ticket");
	            Actor ticket = new Actor(ticketBmp,
	            		(int)(Math.random()*keeper.screenWidth) , 
	            		(int)(Math.random()*keeper. screenHeight));	            
	            TicketController ticketCtlr = new TicketController(this, keeper, ticket, 0, MatchstickController.getMatchHeadOffset());        
	            keeper.updateList.add(ticketCtlr);
	            
            }else{
                // flag is an integer from 0 to 99. Values 0 to 32 pick the ghost, 33 to 65 the
                // goblin and 66 to 99 the big spider, so each has about a one-in-three chance.
                int flag = (int) (Math.random() * 100);
                
                if(flag < 33){
                	
		            //Add ghost Object
		            Bitmap ghostBmp = keeper.resourceManager.getBitmap("ghost");
		            
		            int x;
		    		// Each axis independently picks its low or high edge with about even odds, so
		    		// the ghost starts at one of the four screen corners. Integer division means
		    		// an odd width of 481 compares against 240.
		    		if ((Math.random() * keeper.screenWidth) < (keeper.screenWidth/2)) {
		    			x = 0;
		    		}else{
		    			x=keeper.screenWidth;
		    		}
		    		    	      		
		    		int y;
		    		if ((Math.random() * keeper.screenHeight) < (keeper.screenHeight/2)) {
		    			y = 0;
		    		}else{
		    			y=keeper.screenHeight;
		    		}
		    		
		            Actor ghost = new Actor(ghostBmp,x,y);		            
		            GhostController ghostCtlr = new GhostController(this, keeper, ghost, 0, MatchstickController.getMatchHeadOffset());        
		            keeper.updateList.add(ghostCtlr);
		            
                }else if (flag < 66 && flag >= 33){
            		
		            //Add goblin
		    		int x = (int)(Math.random()*(keeper.screenWidth-50) + 25);
		    		int y = keeper.screenHeight; 
		    		
	                SAnimation goblinAnim =   new SAnimation(keeper.resourceManager.getBitmap("goblin_animation"), 
	                       "goblin_animation.json",
	                       keeper, 
	                       x,
	                       y, false, 2f, 0.5f);	    		
		    		
		                        
	                GoblinController goblinCtlr = new GoblinController(this, keeper, goblinAnim,0, MatchstickController.getMatchHeadOffset());        
	                keeper.updateList.add(goblinCtlr);
                }else{
                    
                    //Add Big Spider Object
                	int x = (int)(Math.random()*(keeper.screenWidth-50) + 25);
                	int y = 0;
                	
                    Bitmap bigSpiderBmp = keeper.resourceManager.getBitmap("big_spider");
                    Actor bigSpider = new Actor(bigSpiderBmp, x, y);      
                    
                    BigSpiderController bigSpiderCtlr = new BigSpiderController(this, keeper, bigSpider, 0, MatchstickController.getMatchHeadOffset());        
                    keeper.updateList.add(bigSpiderCtlr);
                }
            }
		}
	}

	public void createResultScreen(){
		
		if(isResultShowing == false){
			isResultShowing = true;
	        // Tag 2 hides the instruction overlay before the result box is shown.
	        createInstructionScreen(2);
	    	if(mGamePlayed){
	     	   // In the "already played" path no game background was added, so the surface is
	     	   // given the manager's background image directly.
	     	   gameSurface.setBackgroundDrawable(new BitmapDrawable(mGameManager.getBackGroundImage()));
	    	   gameSurface.bringToFront();  
	    	   gameNotFirst();
	    	}else{
	     	   // The outcome is the same config decision that chose the ticket or the loser object
	     	   // in createGameplay.
	     	   if(GameConfig.getInstance().isWinner()){
	    		   gameWon();
	     	   }else{
	     		   gameLost();
	     	   }      	   
	    	}		
		}
	}
	
	/**
	 * Registers every bitmap key that createGameplay fetches, plus extra keys that are only
	 * registered here. The third argument, where given, is passed as a scale factor to the
	 * resource manager.
	 */
	public void initialize(){	
		if(isInitialized == false){
			isInitialized = true;
		    keeper.resourceManager.addBitmap("background", mGameManager.getBackGroundImage());
		    
		    keeper.resourceManager.addBitmap("light", R.drawable.light);
		    
		    keeper.resourceManager.addBitmap("match", R.drawable.instructions_matchstick, 0.75f);
		    
		    keeper.resourceManager.addBitmap("matchbox", R.drawable.instructions_matchbox, 0.8f);
		    
		    keeper.resourceManager.addBitmap("flame_animation", R.drawable.flame_animation);
		    keeper.resourceManager.addBitmap("ghost_animation", R.drawable.ghost_animation);
		    keeper.resourceManager.addBitmap("bat_animation", R.drawable.bat_animation);
		    keeper.resourceManager.addBitmap("goblin_animation", R.drawable.goblin_animation);
		    keeper.resourceManager.addBitmap("goblin_animation_arms", R.drawable.goblin_animation_arms);
		    
		    keeper.resourceManager.addBitmap("ticket", R.drawable.golden_ticket);
	    
		    keeper.resourceManager.addBitmap("ghost", R.drawable.ghost_animation_0, 0.75f);
		    
		    keeper.resourceManager.addBitmap("strike_match", R.drawable.instructions_to_light_match);
		    // The instruction images are taken from the resource manager, so they are only set
		    // after this method has run.
		    strikeMatchIV.setImageBitmap(keeper.resourceManager.getBitmap("strike_match"));
		     
		    keeper.resourceManager.addBitmap("move_match", R.drawable.instructions_to_look_around_option_4);
		    moveMatchIV.setImageBitmap(keeper.resourceManager.getBitmap("move_match"));
		    
		    keeper.resourceManager.addBitmap("spider", R.drawable.spider_small);
		    keeper.resourceManager.addBitmap("big_spider", R.drawable.spider_big_eyes);
		    keeper.resourceManager.addBitmap("result_spider", R.drawable.spider_sans_web);    
		}
	}
	
	/**
	 * Tag 0 shows the strike-match hint, tag 1 slides it out and shows the move-match hint, and
	 * tag 2 hides the overlay. Any other tag only brings the overlay to the front and makes it
	 * visible.
	 */
	public void createInstructionScreen(int tag){

	   	instruction.bringToFront();
    	instruction.setVisibility(View.VISIBLE); 
		
        switch(tag){
        case 0:	//Strike Match
        	strikeMatchIV.setVisibility(View.VISIBLE);
       		// The in-animation is loaded anew here, while case 1 reuses the same field, so both
       		// hints share one Animation instance.
       		scrollLeftIn =  AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
       		scrollLeftIn.reset();
       		scrollLeftIn.setFillAfter(true);
       		strikeMatchIV.clearAnimation();
       		strikeMatchIV.startAnimation(scrollLeftIn); 
       		moveMatchIV.setVisibility(View.INVISIBLE);
        	break;
        case 1: //Move Match Stick
        	moveMatchIV.setVisibility(View.VISIBLE);
       		// Resetting before each start replays the animation from its beginning, and
       		// setFillAfter keeps the final frame after it ends.
       		scrollLeftIn.reset();
       		scrollLeftIn.setFillAfter(true);
       		moveMatchIV.clearAnimation();
       		moveMatchIV.startAnimation(scrollLeftIn); 

       		scrollLeftOut.reset();
       		scrollLeftOut.setFillAfter(true);
       		strikeMatchIV.clearAnimation();
       		strikeMatchIV.startAnimation(scrollLeftOut);
       		strikeMatchIV.setVisibility(View.GONE);

        	break;
        case 2: //GAME ON
        	instruction.setVisibility(View.GONE);     	
        	break;
        }	
        
	}
    
    /**
     * Result shown when no play was allowed: there is never a redeem button, and a default message
     * is used when the manager has no text.
     */
    private void gameNotFirst(){
    	mGameManager.mResultBox.bringToFront();
    	// The deal cell is built from the filtered favorites and is added only when the manager
    	// returns one.
    	View dealView = mGameManager.setAndGetDealCell(mFavorites);
        if(dealView != null)
        	mGameManager.mDealLayout.addView(dealView);
        
        if(mGameManager.getResultImage() != null)
			mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
        else
        	mGameManager.mResultsImageView.setImageResource(R.drawable.pad_sorry);

        if(mGameManager.getResultText() != null)
        	mGameManager.mFeedbackText.setText(mGameManager.getResultText());
        else
        	mGameManager.mFeedbackText.setText("You have already played today. Come back tomorrow for another chance to win!");
 	
        mGameManager.mResultBox.setVisibility(View.VISIBLE);
        mGameManager.mRedeemButton.setVisibility(View.GONE);
               
        mGameManager.doResultAnimation();
    	
    }
    
    private void gameWon(){   

        Bitmap congratulationsImage = null;
        
        // Only the first good image is taken, while a loss picks a random bad image.
        if(mGameManager.getGoodImages() != null && mGameManager.getGoodImages().size() > 0 )
        	congratulationsImage = mGameManager.getGoodImages().get(0);
        else
        	congratulationsImage = BitmapFactory.decodeResource(getResources(), R.drawable.penguin);

        // Because createResultScreen sets isResultShowing before getting here, a call made while
        // no game is running shows nothing and also prevents any later result.
        if( isGameExecuting)
        	showGameWonResults();	
    }
    
    public void gameLost(){

    	Bitmap  condolenceImage=null;
    	
        if(mGameManager.getBadImages() != null && mGameManager.getBadImages().size() > 0)
        {
        	Random generator = new Random();
        	// nextInt(size) returns 0 to size - 1, so with three bad images the index is 0, 1 or
        	// 2.
        	int index = generator.nextInt(mGameManager.getBadImages().size());
        	condolenceImage = mGameManager.getBadImages().get(index);
        }
        else
        	condolenceImage = BitmapFactory.decodeResource(getResources(), R.drawable.penguin);
        
        if( isGameExecuting ){
	    	showGameLostResults();
        }	
    }

    private void showGameWonResults()  
    {
        if(mGameManager.getResultImage() != null)
        	mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
        else
        	mGameManager.mResultsImageView.setImageResource(R.drawable.pad_congrats);
        
        // The box is raised above the game surface before it is filled and made visible.
        mGameManager.mResultBox.bringToFront();
        //setup button for redeeming prize
        mGameManager.mRedeemButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
            	Intent myIntent = new Intent(MatchstickMysteryActivity.this, GameRedeemActivity.class);
            	startActivity(myIntent); 
            	// The activity finishes after starting the redeem screen, so back from there does
            	// not return to the finished game.
            	finish();
            } 
        });             
        
        if(mGameManager.getResultText() != null)
        	mGameManager.mFeedbackText.setText(mGameManager.getResultText());
        else
        	mGameManager.mFeedbackText.setText("");
       
        mGameManager.mResultBox.setVisibility(View.VISIBLE);
        mGameManager.mRedeemButton.setVisibility(View.VISIBLE);
        
        // The application is told that a prize is waiting to be redeemed, and padWinDate is called
        // on it, before the result animation starts.
        TheClubApplication.needsToRedeemPrize(true);
        TheClubApplication.padWinDate();
        
        mGameManager.doResultAnimation();
    }
       
    public void showGameLostResults(){
    	mGameManager.mResultBox.bringToFront();
    	
        if(mGameManager.getResultImage() != null)
			mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
        else
        	mGameManager.mResultsImageView.setImageResource(R.drawable.pad_sorry);

        if(mGameManager.getResultText() != null)
        	mGameManager.mFeedbackText.setText(mGameManager.getResultText());
        else
        	mGameManager.mFeedbackText.setText("Thanks for playing. Visit a Northfield mall for a second chance!");
        
        // Unlike a win, a loss also offers the deal cell.
        View dealView = mGameManager.setAndGetDealCell(mFavorites);
        if(dealView != null)
        	mGameManager.mDealLayout.addView(dealView);
 	
        mGameManager.mResultBox.setVisibility(View.VISIBLE);
        mGameManager.mRedeemButton.setVisibility(View.GONE);
               
        mGameManager.doResultAnimation();
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are forwarded only until the keeper marks the game ended, and only after
		// createGameplay has created the match controller.
		if(!keeper.isGameEnd)
        	if(matchCtlr != null)
        		matchCtlr.onTouch(v, event);
		  
        // Always returns true, even when nothing is forwarded, so the surface claims each gesture
        // and keeps getting its move and up events.
        return true;
	}
}
