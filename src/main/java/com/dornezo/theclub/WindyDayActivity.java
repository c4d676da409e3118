/*
 * Runs a touch-driven mini game screen: onCreate builds a GameView around a GameKeeper, hands the
 * result-box views to a GameManager, and then either shows an instruction screen or, when
 * GameConfig reports no play left, goes straight to the stored result. Touches go to the
 * instruction screen until it reports its end, and then createGameplay spawns leaf actors into the
 * keeper's lists and starts sound. createResultScreen spends the play once and routes to the won
 * or lost display, and both fill the shared result box through GameManager's view fields. The
 * flags isGameExecuting, isResultShowing and mGamePlayed gate sound, result display and repeat
 * setup.
 */
package com.dornezo.theclub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.tasks.SpendPlayTask;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.GameManager;
import com.dornezo.theclub.windydaysrc.GameView;
import com.dornezo.theclub.windydaysrc.InstructionScreen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class WindyDayActivity extends SherlockActivity implements View.OnTouchListener {

	private static final int TAG_GAME_AUTHORIZE = 0;
    private static final int TAG_GAME_DIDWIN = 1;
    
    private static final String logTag = "WindyDayActivity";
    
	/**
	 * The game's view, built with this activity and the keeper, given this activity as touch
	 * listener and added into the game_view layout in onCreate.
	 */
	private GameView view;
	/**
	 * Shared game state: screen size, the update and draw lists, the leaf list and the resource
	 * manager, also handed to the view and the instruction screen.
	 */
	private GameKeeper keeper;
	private Venue mVenue;
	
	/**
	 * Guards createResultScreen so that the play is spent and a result is shown at most once per
	 * activity instance.
	 */
	private boolean mGamePlayed = false; // check whether the game is played or not
    /**
     * Holds the result box views passed in onCreate, along with the images and texts used for the
     * instructions, background, leaves and results.
     */
    public GameManager mGameManager;
    
    
    
    private LinearLayout gameViewLayout;
    private LinearLayout gameBackgroundLayout;
    private InstructionScreen instructionScreen;

	/**
	 * Also decides whether onResume restarts sound and whether gameWon or gameLost display
	 * anything; createGameplay sets it and nothing here clears it.
	 */
	public boolean isGameExecuting = false; // set once gameplay has started
	/**
	 * Changed only by createResultScreen, whose first call sets it without showing anything.
	 */
	public boolean isResultShowing = false;
    
    /**
     * This view and backgroundImageView are created in onCreate rather than found in the layout,
     * and are only handed to GameManager.
     */
    private ImageView introImageView;	// guide for gameplay
    private ImageView backgroundImageView;	// game background
    private ImageView resultsImageView;		// either congrats banner or sorry image
    private LinearLayout dealLayout;			// layout on results page to hold deal
    private TextView feedbackText;				// side text on the results page
    
    private View resultBox;						// holds the result banner, text, deal and redeem button
    private boolean isInitialized = false;
    
    private Button redeemButton;

        
    /**
     * Venue favorites keyed by id, trimmed in onCreate to entries whose value is "Tenant" in any
     * letter case, and passed to setAndGetDealCell whenever a deal is shown.
     */
    HashMap<Integer, String> mFavorites;
    /** Called when the activity is first created. */
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // requestWindowFeature has to run before setContentView, or the framework throws, so the
        // title bar is removed and fullscreen set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        keeper = new GameKeeper(this);
        view = new GameView(this, keeper,this);

        // onTouch passes these touches on to the instruction screen while it exists.
        view.setOnTouchListener(this);
        setContentView(R.layout.windyday);
        
        gameViewLayout = (LinearLayout) findViewById(R.id.game_view);
       
        gameViewLayout.addView(view);
        
        gameBackgroundLayout = (LinearLayout) findViewById(R.id.game_background);
        
        // The display size goes on the keeper so that createGameplay can scatter leaves over the
        // whole screen; on a 480x800 display leaves start with x in [0,480) and y in [0,800).
        Display disp = getWindowManager().getDefaultDisplay();
        
        keeper.screenWidth = disp.getWidth();
        keeper.screenHeight = disp.getHeight();

        //Get the Java Venue object for the current venue
        mVenue = TheClubApplication.getCurrentVenue();
        
        //Get the favorites
        mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getId());
                
        // keep only tenant favorites
        Iterator<Map.Entry<Integer, String>> it = mFavorites.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<Integer, String> pairs = it.next();
	        
	        // Entries are removed through the iterator because removing them from the map during
	        // the loop would throw ConcurrentModificationException; values such as "tenant" or
	        // "TENANT" are kept.
	        if(!pairs.getValue().equalsIgnoreCase("Tenant"))
	        {
	        	it.remove();
	        }
	    }
	    
	   
	    
	    backgroundImageView = new ImageView(this);
	    introImageView = new ImageView(this);
	    
	    resultBox = (LinearLayout)findViewById(R.id.game_result_box);
	    resultsImageView = (ImageView) findViewById(R.id.congrats_banner);
	    feedbackText = (TextView) findViewById(R.id.congrats_label);
	    redeemButton = (Button) findViewById(R.id.redeem_button);
	    dealLayout = (LinearLayout) findViewById(R.id.deal);
		

	    mGameManager = new GameManager(getApplicationContext(),  resultBox,
	    		backgroundImageView, introImageView, resultsImageView,
	    		redeemButton, dealLayout, feedbackText );
	    
	    // When no play is left the instruction screen is never created, so instructionScreen stays
	    // null, onTouch ignores every touch and the earlier result is shown instead.
	    if(GameConfig.getInstance().canPlay()){
	    	createInstructionScreen();
	        
	    } else {
	    	gameNotFirst();
	    }
    }
    
    
    /**
     * Adds the instruction screen to the keeper's draw list and keeps a reference so that onTouch
     * can feed it touches until it reports its end.
     */
    public void createInstructionScreen(){

    	instructionScreen = new InstructionScreen(keeper,  mGameManager.getInstrImage(), mGameManager.getPlayBtnImage(),  mGameManager.getPlayBtnDownImage());
    	keeper.drawList.add(instructionScreen);
    }
    
	/**
	 * Shows the result of an earlier play: background, result box on top, a tenant deal when
	 * GameManager returns one, the stored image and text or else the sorry image and a
	 * come-back-tomorrow message, with the redeem button hidden.
	 */
	private void gameNotFirst(){

    		
        	
        	gameBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mGameManager.getBackGroundImage()));
            
        	mGameManager.mResultBox.bringToFront();
        	
            
            
            View dealView = mGameManager.setAndGetDealCell(mFavorites);
        	if(dealView != null){
        		mGameManager.mDealLayout.addView(dealView);
        	}
            
            //Fall back to the default image if there is no result image
            
            if(mGameManager.getResultImage() != null){
            	mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
            } else {
            	mGameManager.mResultsImageView.setImageResource(R.drawable.pad_sorry);
            }
             
            //If there is no result text, use the default.
            if(mGameManager.getResultText() != null){
        		mGameManager.mFeedbackText.setText(mGameManager.getResultText());
            } else {
            	
            	mGameManager.mFeedbackText.setText("You have already played today. Come back tomorrow for another chance to win!");
            	
            }
            
            mGameManager.mResultBox.setVisibility(View.VISIBLE);
            mGameManager.mRedeemButton.setVisibility(View.GONE);
            
            mGameManager.doResultAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sound restarts only if gameplay had begun; on the instruction screen or the
        // earlier-result screen it stays off.
        if(isGameExecuting)
        	view.startSound();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// From Eclair on, the framework calls onBackPressed itself, so only older versions route a
    	// back press here; the repeat-count check ignores the repeats sent while the key is held.
    	if(TheClubApplication.isEclairOrGreater()){
    		   return super.onKeyDown(keyCode, event);
    		} else {
    	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    	        onBackPressed();
    	    }
    	    return super.onKeyDown(keyCode, event);
    		} 
    }
    
    /**
     * Back only closes this screen and runs no further game handling.
     */
    public void onBackPressed() {
    	
        // kill this activity!
         
        finish();
         
    }
    /**
     * Called to show the result; the first call only marks the result as showing,
     * a later call spends the play and shows the won or lost results.
     */
    public void createResultScreen()    {
    	if (!isResultShowing){
    		isResultShowing = true;
    	}    else if(!mGamePlayed)    {	// if the game hasnt been played yet    
    		
    		// Starts the background task that spends the play, then sets mGamePlayed so that no
    		// later call repeats it.
    		new SpendPlayTask().execute(TheClubApplication.getUdid());
    		
    		
    		
    		mGamePlayed = true;
    		
    		
    		
    		
    		// The outcome comes from GameConfig, not from anything in the gameplay here; in both
    		// branches the game view layout is brought to the front after the result is set up.
    		if(GameConfig.getInstance().isWinner()){
                gameWon();
                gameViewLayout.bringToFront();
        	} else{
                gameLost();
                gameViewLayout.bringToFront();
        	}
    	}
    } 
    
    /**
     * Picks the first good image, or else the penguin drawable, and then shows the winner results
     * only if gameplay had started.
     */
    private void gameWon(){
    	
    	Bitmap resultImage = null;
    	if(mGameManager.getGoodImages() != null && mGameManager.getGoodImages().size() > 0){
    		resultImage = mGameManager.getGoodImages().get(0);
    	} else {
    		resultImage = BitmapFactory.decodeResource(getResources(), R.drawable.penguin);
    	}
        
    	if(isGameExecuting){
        	
    	showGameWonResults();
    	
    		
    	}
        
    }
    
    /**
     * Picks a random bad image, for example index 0, 1 or 2 from nextInt(3) when there are three,
     * or else the penguin drawable, and then shows the lost results only if gameplay had started.
     */
    public void gameLost(){
	       	
    	Bitmap resultImage = null;
    	if(mGameManager.getBadImages() != null && mGameManager.getBadImages().size() > 0){
    		  Random generator = new Random(); 
    		  int i = generator.nextInt(mGameManager.getBadImages().size());
    		  resultImage = mGameManager.getBadImages().get(i);
    	} else {
        	resultImage = BitmapFactory.decodeResource(getResources(), R.drawable.penguin);
    	}
        
    	if(isGameExecuting){

          	showGameLostResults();
         }
    	
    }
    /**
     * Fills the result box for a win: the stored result image or the congrats drawable, the stored
     * text or empty text, and a visible redeem button.
     */
    private void showGameWonResults(){
   
       //Show the winner image
       
       if(mGameManager.getResultImage() != null){   	   
    	   mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
       } else {
    	   mGameManager.mResultsImageView.setImageResource(R.drawable.pad_congrats);
       }


       mGameManager.mResultBox.bringToFront();
       
       mGameManager.mRedeemButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	
				//Open the redeem screen
				startActivity(new Intent(WindyDayActivity.this, GameRedeemActivity.class));
				
				finish();

			}
	    });  
       
       
       if(mGameManager.getResultText() != null){
   		mGameManager.mFeedbackText.setText(mGameManager.getResultText());
       } else {
       	mGameManager.mFeedbackText.setText("");
       }       
    
       mGameManager.mResultBox.setVisibility(View.VISIBLE);
       mGameManager.mRedeemButton.setVisibility(View.VISIBLE);
       
       // Marks at application level that a prize is waiting to be redeemed and then calls
       // padWinDate; both run on each call to this method.
       TheClubApplication.needsToRedeemPrize(true);
       TheClubApplication.padWinDate();
       
   }

      
   //This displays the lost screen results
   public void showGameLostResults(){

	   mGameManager.mResultBox.bringToFront();

       
       if(mGameManager.getResultImage() != null){
       	mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
       } else {
    	   mGameManager.mResultsImageView.setImageResource(R.drawable.pad_sorry);
       }
       
       if(mGameManager.getResultText() != null){
        		mGameManager.mFeedbackText.setText(mGameManager.getResultText());
      } else {
      	
      	mGameManager.mFeedbackText.setText("Thanks for playing. Visit a Lakeside mall for a second chance!");
      	
      }
       View dealView = mGameManager.setAndGetDealCell(mFavorites);
   	   if(dealView != null){
        mGameManager.mDealLayout.addView(dealView);
   	   }
    	   
        mGameManager.mResultBox.setVisibility(View.VISIBLE);
        mGameManager.mRedeemButton.setVisibility(View.GONE);

	}

    @Override
    protected void onPause() {
        super.onPause();
        // Sound stops each time the screen leaves the foreground; onResume restarts it only during
        // gameplay.
        view.stopSound();
    }

    @Override
    protected void onStop() {
        super.onStop();        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
  
        // Adds a Rules item that opens the rules screen; its listener returns false after starting
        // that screen.
        menu.add("Rules").setIcon(R.drawable.ic_menu_rules).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
            	startActivity(new Intent(WindyDayActivity.this, PlayADayRulesActivity.class));
        		return false;
        	}});
        return super.onCreateOptionsMenu(menu);
        
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Without an instruction screen the touch is not consumed, which covers both running
        // gameplay and the already-played case.
        if(instructionScreen == null){
        	return false;
        } else {
                instructionScreen.onTouch(v, event);
                // Once the instruction screen signals its end, it is dropped from drawing and
                // cleared, so later touches fall through, and gameplay begins.
                if(instructionScreen.getIsEnd()){
                	keeper.drawList.remove(instructionScreen);
                	instructionScreen = null;
                	createGameplay();
                }
        	return true;
        }
	}
	
	/**
	 * Sets up gameplay only once, because the flag check makes any later call do nothing.
	 */
	public void createGameplay(){

		if(!isGameExecuting){
			isGameExecuting = true;
			
	        view.startSound();

	    	
	        gameBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mGameManager.getBackGroundImage()));
	    	
	        
	    	gameViewLayout.bringToFront();
	    	
	    	Random rand = new Random();
	
	    	// The leaf image is registered under "leaves" and read back, so all 15 leaves share
	    	// one bitmap.
	    	keeper.resourceManager.addBitmap("leaves", mGameManager.getLeafImage());
	    	Bitmap leafBitmap = keeper.resourceManager.getBitmap("leaves");
	    	for(int i = 0; i < 15; i++) {
	    		// Each leaf starts at a random point on the screen; with a width of 480, a
	    		// nextFloat of 0.25 gives x 120.
	    		Actor leaf = new Actor(leafBitmap, rand.nextFloat() * keeper.screenWidth, rand.nextFloat() * keeper.screenHeight);
	    		keeper.leaves.add(leaf);
	    		// The same actor goes into three lists: the keeper's leaf collection, the update
	    		// list and the draw list.
	    		keeper.updateList.add(leaf);
	    		keeper.drawList.add(leaf);
	    	}
			
		}
	}

}
