/*
 * Runs a full-screen wheel game whose drawing goes through a GameView, which shares a GameKeeper
 * holding named bitmaps, a draw list and an update list. A GameManager supplies the art, the
 * result views and the deal card. In onCreate, GameConfig decides between an intro (curtains,
 * animated logo, play button) and the already-played card. Touches go to the play button first;
 * once it is clicked, the intro animates away and createGameplay adds the board, wheel, pointer
 * and caption, and later touches go to the WheelController. createResultScreen spends the play and
 * shows a win or loss card. Its boolean flags keep each of these steps from running twice.
 */
package com.dornezo.theclub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.tasks.SpendPlayTask;
import com.dornezo.theclub.fortunewheelsrc.AnimatedLogo;
import com.dornezo.theclub.fortunewheelsrc.GameView;
import com.dornezo.theclub.fortunewheelsrc.WheelController;
import com.dornezo.theclub.stsapi.Actor;
import com.dornezo.theclub.stsapi.BitmapIDrawable;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.MyButton;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.GameManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class WheelOfFortuneActivity extends SherlockActivity implements View.OnTouchListener {

    private RelativeLayout curtainLayout, gameSurfaceLayout;
    private LinearLayout dealLayout, gameViewLayout, gameBackgroundLayout;
    private ImageView introImageView, backgroundImageView, resultsImageView, logoImageView, leftCurtainImageView, rightCurtainImageView;
    private TextView feedbackText;
    private Button redeemButton;
    private View resultBox;
    private Animation scrollTopIn, scrollTopOut, scrollLeftIn, scrollLeftOut, scrollRightIn, scrollRightOut;

    /**
     * mGamePlayed sends createResultScreen to the already-played card without spending a play.
     * isGameExecuting is set by createGameplay and gates the result cards in gameWon and gameLost.
     * isResultShowing lets createResultScreen act only on its first call.
     */
    public boolean mGamePlayed = false, isGameExecuting = false, isResultShowing = false;
    public GameManager mGameManager;
    private static final String logTag = "WheelOfFortune";
    private static final int TAG_GAME_AUTHORIZE = 0;
    private static final int TAG_GAME_DIDWIN = 1;


    private GameView view;
    private MyButton btn;
    private AnimatedLogo logo;
    private GameKeeper keeper;
    private WheelController wheelCtlr;
    /**
     * Favorite IDs mapped to a type string; onCreate trims it to "Tenant" entries before it
     * reaches setAndGetDealCell.
     */
    HashMap<Integer, String> mFavorites;
    private Venue mVenue;

    // Flag to initialize graphics only once
    private boolean isInitialized = false;

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // create a GameView
        keeper = new GameKeeper(this);
        view = new GameView(this, keeper, this);
        // Routes the game surface's touches to onTouch, which hands them to the play button or the
        // wheel controller.
        view.setOnTouchListener(this);

        // Set up the content view
        setContentView(R.layout.fortunewheel);
        gameViewLayout = (LinearLayout) findViewById(R.id.game_view);
        gameViewLayout.addView(view);

        gameBackgroundLayout = (LinearLayout) findViewById(R.id.game_background);

        // set game screen info
        Display disp = getWindowManager().getDefaultDisplay();
        // Raw pixel sizes of the display; all layout arithmetic in createInstructionScreen and
        // createGameplay is based on them.
        keeper.screenWidth = disp.getWidth();
        keeper.screenHeight = disp.getHeight();

        mVenue = TheClubApplication.getCurrentVenue();
        // Requires a current venue; its ID selects which stored favorites are read.
        mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getId());

        //remove all non-tenant images from the hashmap
        Iterator<Map.Entry<Integer, String>> it = mFavorites.entrySet().iterator();
        // Removing through the iterator avoids a ConcurrentModificationException. The comparison
        // ignores case, so "tenant" is also kept.
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next();
            if (!entry.getValue().equalsIgnoreCase("Tenant")) {
                it.remove();
            }
        }

        // Setup references to Views used by GameManager
        backgroundImageView = new ImageView(this);
        introImageView = new ImageView(this);
        resultBox = (LinearLayout) findViewById(R.id.game_result_box);
        resultsImageView = (ImageView) findViewById(R.id.congrats_banner);
        feedbackText = (TextView) findViewById(R.id.congrats_label);
        redeemButton = (Button) findViewById(R.id.redeem_button);
        dealLayout = (LinearLayout) findViewById(R.id.deal);

        //View setup
        //for bring front
        gameSurfaceLayout = (RelativeLayout) findViewById(R.id.game_surface);
        logoImageView = (ImageView) findViewById(R.id.logo);
        //curtain
        curtainLayout = (RelativeLayout) findViewById(R.id.curtain);
        leftCurtainImageView = (ImageView) findViewById(R.id.curtain_left_iv);
        rightCurtainImageView = (ImageView) findViewById(R.id.curtain_right_iv);

        //load animations
        scrollTopIn = AnimationUtils.loadAnimation(this, R.anim.view_scroll_top_in);
        scrollTopOut = AnimationUtils.loadAnimation(this, R.anim.view_scroll_top_out);
        scrollLeftIn = AnimationUtils.loadAnimation(this, R.anim.view_scroll_left_in);
        scrollLeftOut = AnimationUtils.loadAnimation(this, R.anim.view_scroll_left_out);
        scrollRightIn = AnimationUtils.loadAnimation(this, R.anim.view_scroll_right_in);
        scrollRightOut = AnimationUtils.loadAnimation(this, R.anim.view_scroll_right_out);

        // Initialize GameManager
        mGameManager = new GameManager(getApplicationContext(), resultBox, backgroundImageView, introImageView, resultsImageView, redeemButton, dealLayout, feedbackText);

        // A null config means the game cannot start. The dialog's OK button finishes the activity,
        // and no game setup runs.
        if (mGameManager.mGameConfig == null) {

            // Wrapping the context makes the dialog use DialogBaseTheme.
            ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.DialogBaseTheme);
            AlertDialog.Builder alert = new AlertDialog.Builder(cw);

            alert.setTitle("Game Error");
            alert.setMessage("The game couldn't start. Please try again.");

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });

            alert.show();
        } else {
            //If the player is eligible to play, initialize the game, otherwise show the play not allowed screen
            if (GameConfig.getInstance().canPlay()) {
                initialize();
                createInstructionScreen();
            } else {
                gameNotFirst();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair, the framework does not dispatch onBackPressed, so a first back press is
        // routed to it by hand; super still receives the key.
        if (!TheClubApplication.isEclairOrGreater()
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void initialize() {

        // Bitmaps are stored under string keys, and the later lookups in createInstructionScreen
        // and createGameplay must use the same spellings.
        keeper.resourceManager.addBitmap("background", mGameManager.getBackGroundImage());
        keeper.resourceManager.addBitmap("wheel", mGameManager.getWheelImage());
        keeper.resourceManager.addBitmap("pointer", mGameManager.getPointerImage());
        keeper.resourceManager.addBitmap("logo", R.drawable.wheel_game_logo);
        keeper.resourceManager.addBitmap("logo2", R.drawable.wheel_game_logo2);
        keeper.resourceManager.addBitmap("curtain_left", mGameManager.getCurtainImage());

        Matrix m = new Matrix();
        // A scale of -1 on X mirrors the image, so the right curtain is a flipped copy of the left
        // one rather than a separate asset.
        m.preScale(-1, 1);
        Bitmap src = keeper.resourceManager.getBitmap("curtain_left");
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
        keeper.resourceManager.addBitmap("curtain_right", dst);

        keeper.resourceManager.addBitmap("wof_startbtn0", mGameManager.getPlayBtnImage());
        keeper.resourceManager.addBitmap("wof_startbtn1", mGameManager.getPlayBtnDownImage());
        keeper.resourceManager.addBitmap("to_win_a_prize", R.drawable.to_win_a_prize);
        keeper.resourceManager.addBitmap("wheel_base", R.drawable.wheel_base);
        // The same background is set again in createInstructionScreen.
        gameBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mGameManager.getBackGroundImage()));
    }

    public void createInstructionScreen() {

        gameBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mGameManager.getBackGroundImage()));

        // Relies on initialize() having already stored both curtain bitmaps.
        leftCurtainImageView.setImageBitmap(keeper.resourceManager.getBitmap("curtain_left"));
        rightCurtainImageView.setImageBitmap(keeper.resourceManager.getBitmap("curtain_right"));
        //use RelativeLayout to bring the curtain view to the front for Animation
        curtainLayout.bringToFront();
        // The logo gets both frames and is put on the update list, so the keeper updates it each
        // tick until onTouch removes it after the play button is clicked.
        logo = new AnimatedLogo(logoImageView, keeper.resourceManager.getBitmap("logo"), keeper.resourceManager.getBitmap("logo2"));
        keeper.updateList.add(logo);

        //make sure the wheel base is also at the front, have to use RelativeLayout to avoid the wheel base covered by something else when do animation
        gameSurfaceLayout.bringToFront();
        // Resetting and clearing first restarts the slide cleanly; fill-after keeps the logo at
        // the animation's end position.
        scrollTopIn.reset();
        scrollTopIn.setFillAfter(true);
        logoImageView.clearAnimation();
        logoImageView.startAnimation(scrollTopIn);

        Bitmap[] bStartBMP = new Bitmap[2];
        // The bitmap from getPlayBtnDownImage goes first and the one from getPlayBtnImage second.
        bStartBMP[0] = keeper.resourceManager.getBitmap("wof_startbtn1");
        bStartBMP[1] = keeper.resourceManager.getBitmap("wof_startbtn0");
        //add play button
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float dpiClassification = dm.density;
        // The button gets x at half the screen width, y 50 px above the bottom, 250, and 25 dp in
        // pixels (25 × 2.0 = 50 on a density-2 screen).
        btn = new MyButton(bStartBMP, keeper.screenWidth / 2, keeper.screenHeight - 50, 250, (int) (25 * dpiClassification));
        keeper.drawList.add(btn);

        //bring the gameview to front, since in my Animation, it is changed in Y axis, to make the button can always be clickable, game view need to be on top.
        gameViewLayout.bringToFront();
    }

    // Game has already been played.  Get the favorites and bring up the card.
    private void gameNotFirst() {

        // Raised so the card draws over the game views.
        mGameManager.mResultBox.bringToFront();

        // Get the deal cell layout and add it to the container
        View dealView = mGameManager.setAndGetDealCell(mFavorites);

        if (dealView != null) {
            mGameManager.mDealLayout.addView(dealView);
        }

        // Falls back to the built-in sorry image and a fixed already-played message when the
        // manager has no result image or text.
        if (mGameManager.getResultImage() != null) {
            mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
        } else {
            mGameManager.mResultsImageView.setImageResource(R.drawable.pad_sorry);
        }

        if (mGameManager.getResultText() != null) {
            mGameManager.mFeedbackText.setText(mGameManager.getResultText());
        } else {
            mGameManager.mFeedbackText.setText("You have already played today. Come back tomorrow for another chance to win!");
        }


        mGameManager.mResultBox.setVisibility(View.VISIBLE);
        // No prize is available on this path, so the redeem button is hidden.
        mGameManager.mRedeemButton.setVisibility(View.GONE);
        mGameManager.doResultAnimation();

    }

    public void createResultScreen() {
        // The first call sets the flag, so any later call does nothing, and a second play is never
        // spent.
        if (isResultShowing == false) {
            isResultShowing = true;
            if (mGamePlayed == true) {
                gameBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mGameManager.getBackGroundImage()));
                gameNotFirst();
            } else {
                // The play is spent for this device's UDID before the outcome is read, whether the
                // player wins or loses.
                new SpendPlayTask().execute(TheClubApplication.getUdid());
                if (GameConfig.getInstance().isWinner()) {
                    gameWon();
                } else {
                    gameLost();
                }
            }
        }
    }


    private void gameWon() {
        Bitmap winImage;

        if ((mGameManager.getGoodImages() != null) && (mGameManager.getGoodImages().size() > 0)) {
            winImage = mGameManager.getGoodImages().get(0);
        } else {
            winImage = BitmapFactory.decodeResource(getResources(), R.drawable.penguin);
        }

        // The result card appears only if gameplay has actually started; otherwise nothing visible
        // changes.
        if (isGameExecuting == true) {
            showGameWonResults();
        }

    }

    public void gameLost() {
        Bitmap badImage = null;
        if ((mGameManager.getBadImages() != null) && (mGameManager.getBadImages().size() > 0)) {
            Random generator = new Random();
            // nextInt(size) yields 0 to size-1; with three images the index is 0, 1 or 2.
            int index = generator.nextInt(mGameManager.getBadImages().size());
            badImage = mGameManager.getBadImages().get(index);
        } else {
            badImage = BitmapFactory.decodeResource(getResources(), R.drawable.penguin);
        }

        // Same gate as gameWon: the loss card is shown only after createGameplay has run.
        if (isGameExecuting == true) {
            showGameLostResults();
        }
    }

    private void showGameWonResults() {

        // Set the results image
        if (mGameManager.getResultImage() != null) {
            mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
        } else {
            mGameManager.mResultsImageView.setImageResource(R.drawable.pad_congrats);
        }

        mGameManager.mResultBox.bringToFront();

        // Opening the redeem screen also finishes this one, so back does not return to the wheel.
        mGameManager.mRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WheelOfFortuneActivity.this, GameRedeemActivity.class));
                finish();
            }
        });

        if (mGameManager.getResultText() != null) {
            mGameManager.mFeedbackText.setText(mGameManager.getResultText());
        } else {
            mGameManager.mFeedbackText.setText("");
        }

        mGameManager.mResultBox.setVisibility(View.VISIBLE);
        mGameManager.mRedeemButton.setVisibility(View.VISIBLE);

        mGameManager.doResultAnimation();
        // Drops the most recently added draw item; in createGameplay's order that is the prize
        // caption.
        keeper.drawList.remove(keeper.drawList.size() - 1);

        // Marks app-wide that a prize awaits redemption and records the win date.
        TheClubApplication.needsToRedeemPrize(true);
        TheClubApplication.padWinDate();
    }

    public void showGameLostResults() {
        //do curtain animation
        scrollLeftIn.reset();
        scrollLeftIn.setFillAfter(true);
        leftCurtainImageView.clearAnimation();
        leftCurtainImageView.startAnimation(scrollLeftIn);
        scrollRightIn.reset();
        scrollRightIn.setFillAfter(true);
        rightCurtainImageView.clearAnimation();
        rightCurtainImageView.startAnimation(scrollRightIn);
        // Curtains come up first and then the result box, so the card sits above the closed
        // curtains.
        curtainLayout.bringToFront();

        mGameManager.mResultBox.bringToFront();

        // Set the results image
        if (mGameManager.getResultImage() != null) {
            mGameManager.mResultsImageView.setImageBitmap(mGameManager.getResultImage());
        } else {
            mGameManager.mResultsImageView.setImageResource(R.drawable.pad_sorry);
        }

        // Set the results text
        if (mGameManager.getResultText() != null) {
            mGameManager.mFeedbackText.setText(mGameManager.getResultText());
        } else {
            mGameManager.mFeedbackText.setText("Thanks for playing. Visit a GGP mall for a second chance!");
        }

        // Get the deal cell layout and add it to the container
        View dealView = mGameManager.setAndGetDealCell(mFavorites);

        if (dealView != null) {
            mGameManager.mDealLayout.addView(dealView);
        }

        mGameManager.mResultBox.setVisibility(View.VISIBLE);
        mGameManager.mRedeemButton.setVisibility(View.GONE);

        mGameManager.doResultAnimation();
        // Same removal as in the win path: the last draw item, the caption, is dropped.
        keeper.drawList.remove(keeper.drawList.size() - 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false from the Rules click does not mark the item as handled, so normal menu
        // handling still proceeds after the rules screen is started.
        menu.add("Rules")
                .setIcon(R.drawable.ic_menu_rules)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        startActivity(new Intent(WheelOfFortuneActivity.this, PlayADayRulesActivity.class));
                        return false;
                    }
                });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A non-null btn means the intro is still up. A nonzero clickTimes means the button
        // registered a click, and the intro is then torn down.
        if (btn != null) {
            btn.onTouch(view, event);
            if (btn.clickTimes != 0) {
                // Clearing btn makes every later touch go to the wheel controller instead.
                keeper.drawList.remove(btn);
                btn = null;
                keeper.updateList.remove(logo);
                logo = null;
                scrollTopOut.reset();
                scrollTopOut.setFillAfter(true);
                logoImageView.clearAnimation();
                logoImageView.startAnimation(scrollTopOut);

                scrollLeftOut.reset();
                scrollLeftOut.setFillAfter(true);
                leftCurtainImageView.clearAnimation();
                leftCurtainImageView.startAnimation(scrollLeftOut);

                scrollRightOut.reset();
                scrollRightOut.setFillAfter(true);
                rightCurtainImageView.clearAnimation();
                rightCurtainImageView.startAnimation(scrollRightOut);

                // Gameplay is built while the logo and curtain exit animations are still running.
                createGameplay();
            }
        } else if (wheelCtlr != null)
            wheelCtlr.onTouch(view, event);

        // Always consuming the touch keeps the rest of each gesture (moves, up) arriving here.
        return true;
    }

    public void createGameplay() {
        // Guards against building the board twice if a second click gets through.
        if (isGameExecuting == false) {
            isGameExecuting = true;
            if (isInitialized == false) {
                initialize();
                isInitialized = true;
            }

            // Create actors
            gameViewLayout.bringToFront();
            curtainLayout.bringToFront();
            gameSurfaceLayout.bringToFront();

            //add an other bitmap here for base so that it can cover the sectors' texts.
            Bitmap wheelBaseBmp = keeper.resourceManager.getBitmap("wheel_base");
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Board height and scale derive from the wall height, a fixed share of the screen height
            float wallHt = keeper.screenHeight * 0.835f;
            float boardHt = 100.0f * wallHt / 96.2f;
            float scalor = boardHt / wheelBaseBmp.getHeight();
            float boardDisp = keeper.screenHeight - boardHt;
            Actor wheelBase = new Actor(wheelBaseBmp, keeper.screenWidth / 2.0f, keeper.screenHeight / 2.0f - boardDisp / 2, scalor);
            keeper.drawList.add(wheelBase);

            //set up the wheel, and scale it.
            float wheelHt = boardHt * 0.738f;
            Bitmap wheelBmp = keeper.resourceManager.getBitmap("wheel");
            float wheelScale = wheelHt / wheelBmp.getHeight();
            float wheelDispY = boardHt * 0.416f;
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = getResources().getDisplayMetrics().density;
            float heightDp = outMetrics.heightPixels / density;
            float widthDp = outMetrics.widthPixels / density;

            Actor wheel = new Actor(wheelBmp, keeper.screenWidth / 2.0f, wheelDispY, wheelScale);
            // The controller gets the wheel actor and its centre. Being on the update list, and
            // the target of onTouch once btn is null, lets it turn the wheel.
            wheelCtlr = new WheelController(this, keeper, wheel, keeper.screenWidth / 2.0f, wheelDispY);
            // add to update list
            keeper.updateList.add(wheelCtlr);

            // Continuing the example: the pointer is ≈ 93.0 px tall at y ≈ 34.7.
            float pointerHt = boardHt * 0.134f;
            float pointerScale = pointerHt / keeper.resourceManager.getBitmap("pointer").getHeight();
            float pointerDisp = boardHt * 0.05f;
            Actor pointerAct = new Actor(keeper.resourceManager.getBitmap("pointer"), keeper.screenWidth / 2.0f, pointerDisp, pointerScale);
            keeper.drawList.add(pointerAct);

            // The caption box spans 10% to 90% of the width and runs to the bottom edge. On a
            // 480×800 screen it is Rect(48, 723, 432, 800), the top being 800 − 76.8 truncated.
            BitmapIDrawable intro = new BitmapIDrawable(keeper, "to_win_a_prize", null, new Rect((int) (0.1 * keeper.screenWidth), (int) (keeper.screenHeight - 0.16000000000000003 * keeper.screenWidth), (int) (keeper.screenWidth - 0.10 * keeper.screenWidth), keeper.screenHeight), null);
            keeper.drawList.add(intro);
        }
    }
}
