/*
 * Builds the state of a game screen from the game config and the bitmap map that
 * PrepareGameFragment supplies, together with the views the caller passes in. The constructor
 * stores the views, copies the texts from the config, looks up each image in the bitmap map by the
 * key the config gives, and then puts the background, intro and result bitmaps into their views.
 * When a config exists but the bitmap map is null, every image field stays null and
 * TheClubApplication.sReloadPADConfig is set to true. doResultAnimation slides the result box in
 * and the intro view out. setAndGetDealCell builds a clickable deal cell for a random promo.
 */
package com.dornezo.theclub.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornezo.theclub.PrepareGameFragment;
import com.dornezo.theclub.PromoDetailActivity;
import com.dornezo.theclub.R;
import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.data.Promo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GameManager {

  public static final String BACKGROUND_IMAGE = "background_image";
  public static final String RESULT_IMAGE = "result_image";
  public static final String INTRO_IMAGE = "intro_image";
  public static final String WHEEL_IMAGE = "wheel_image";
  public static final String POINTER_IMAGE = "pointer_image";
  public static final String CURTAIN_IMAGE = "curtain_image";
  public static final String LEAF_IMAGE = "leaves_image";
  public static final String INSTRUCTION_IMAGE = "instruction_image";

  private Bitmap mBackGroundImage;
  private Bitmap mResultImage;
  private Bitmap mIntroImage;
  private Bitmap mWheelImage;
  private Bitmap mPointerImage;
  private Bitmap mCurtainImage;
  private Bitmap mLeafImage;
  private Bitmap mInstrImage;
  
  /*Play button bright image*/
  public static final String PLAY_BTN_IMAGE = "play_button_image";
  private Bitmap mPlayBtnImage;
  
  /*Play button down image*/
  public static final String PLAY_BTN_DOWN_IMAGE = "play_button_down_image";
  private Bitmap mPlayBtnDownImage;

  /**
   * Filled in the same order as the config's good and bad image lists; an entry is null when its
   * key has no bitmap in the map.
   */
  private ArrayList<Bitmap> mGoodImages;
  private ArrayList<Bitmap> mBadImages;

  private String mRulesText;
  private String mIntroText;
  private String mResultText;
  private String mPrizesText;

  private String mGameResultCondition;
  private Context mContext;
  private Bundle mBundle;

  /**
   * Null when PrepareGameFragment returns no result; every init step checks for this, and the
   * texts (except the rules) and all images then stay null.
   */
  public final GameConfig mGameConfig;

  public View mResultBox;
  public ImageView mBackgroundImageView;
  public ImageView mIntroImageView;
  public ImageView mResultsImageView;
  public Button mRedeemButton;
  public LinearLayout mDealLayout;
  public TextView mFeedbackText;

  /**
   * Any of the views may be null, since setGameImages checks each one; doResultAnimation, however,
   * needs resultBox and intro to be non-null.
   */
  public GameManager(Context context, View resultBox, ImageView background, ImageView intro, ImageView result,
      Button redeemButton, LinearLayout dealLayout, TextView feedback) {
    mContext = context;
    mGameConfig = PrepareGameFragment.getGameResult();
    mResultBox=resultBox;
    mBackgroundImageView=background;
    mIntroImageView=intro;
    mResultsImageView=result;
    mRedeemButton=redeemButton;
    mDealLayout=dealLayout;
    mFeedbackText=feedback;

    // Order matters: setGameImages reads the bitmap fields that initGameImages fills, so swapping
    // the two calls would leave every view unset.
    initGameText();
    initGameImages();
    setGameImages();
  }

  public void initGameText() {

    // The rules text is the fixed string "rules" whatever the config says; only the intro, result
    // and prize texts come from the config.
    mRulesText = "rules";
    if (mGameConfig != null) {
      mIntroText = mGameConfig.getIntroText();
      mResultText = mGameConfig.getResultText();
      mPrizesText = mGameConfig.getPrize();
    }
  }

  public void initGameImages() {

    if (mGameConfig != null) {
      ArrayList<String> goodImageUrls = mGameConfig.getGoodImages();
      ArrayList<String> badImageUrls = mGameConfig.getBadImages();

      // Map from the config's image keys to loaded bitmaps; a key that is missing from it gives a
      // null field rather than an error.
      HashMap<String, Bitmap> bitmaps = PrepareGameFragment.getGameBitmaps();
      
      // A null map leaves every bitmap field and both image lists null, so callers of
      // getGoodImages or getBadImages must handle null.
      if(bitmaps != null){
      mBackGroundImage = bitmaps.get(mGameConfig.getBackgroundImage());
      mResultImage = bitmaps.get(mGameConfig.getResultImage());
      mIntroImage = bitmaps.get(mGameConfig.getIntroImage());
      mWheelImage = bitmaps.get(mGameConfig.getWheelImage());
      mPointerImage = bitmaps.get(mGameConfig.getPointerImage());
      mCurtainImage = bitmaps.get(mGameConfig.getCurtainImage());
      mLeafImage = bitmaps.get(mGameConfig.getLeavesImage());
      mInstrImage = bitmaps.get(mGameConfig.getInstructionImage());
      mPlayBtnImage = bitmaps.get(mGameConfig.getPlayButtonImage());
      mPlayBtnDownImage = bitmaps.get(mGameConfig.getPlayButtonImageDown());
      
      // The lists are created only on this path, so they are empty (not null) when the config has
      // no URL lists but the map exists.
      mGoodImages=new ArrayList<Bitmap>();
      mBadImages=new ArrayList<Bitmap>();
            
      if(goodImageUrls != null){
        for(int i=0; i<goodImageUrls.size(); i++){
          mGoodImages.add(bitmaps.get(goodImageUrls.get(i)));
        }
      }
      if(badImageUrls != null){
        for(int i=0; i<badImageUrls.size(); i++){
          mBadImages.add(bitmaps.get(badImageUrls.get(i)));
        }
      }
      }else{
        // Raises the application-wide flag when a config is present but its bitmaps are not.
        TheClubApplication.sReloadPADConfig = true;
      }
    }
  }

  public void setGameImages(){
    // Each view is set only when both its bitmap and its view are non-null, so a missing image
    // leaves the view showing whatever it already had.
    if(mBackGroundImage!=null&&mBackgroundImageView!=null){
      mBackgroundImageView.setImageBitmap(mBackGroundImage);
    }
    if(mIntroImage != null&&mIntroImageView!=null){
      mIntroImageView.setImageBitmap(mIntroImage);
    }
    if(mResultImage != null&&mResultsImageView!=null){
      mResultsImageView.setImageBitmap(mResultImage);
    }
  }
  
  /**
   * Fill-after keeps the result box at its slid-in position and the intro view at its slid-out
   * position once the animations end; clearing first stops any animation already running on that
   * view.
   */
  public void doResultAnimation(){
    Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.page_scroll_left_in);
    mAnimation.reset();
    mAnimation.setFillAfter(true);
    mResultBox.clearAnimation();
    mResultBox.startAnimation(mAnimation);

    Animation mAnimationOut = AnimationUtils.loadAnimation(mContext, R.anim.page_scroll_left_out);
    mAnimationOut.reset();
    mAnimationOut.setFillAfter(true);
    mIntroImageView.clearAnimation();
    mIntroImageView.startAnimation(mAnimationOut);
  }

  /**
   * These setters only replace the stored field; a new background, intro or result bitmap reaches
   * its view only if setGameImages is called again.
   */
  public Bitmap getBackGroundImage() {
    return mBackGroundImage;
  }

  public void setBackGroundImage(Bitmap mBackGroundImage) {
    this.mBackGroundImage = mBackGroundImage;
  }

  public Bitmap getResultImage() {
    return mResultImage;
  }

  public void setResultImage(Bitmap resultImage) {
    this.mResultImage = resultImage;
  }

  public Bitmap getIntroImage() {
    return mIntroImage;
  }

  public void setIntroImage(Bitmap mIntroImage) {
    this.mIntroImage = mIntroImage;
  }

  public Bitmap getWheelImage() {
    return mWheelImage;
  }

  public void setWheelImage(Bitmap mWheelImage) {
    this.mWheelImage = mWheelImage;
  }

  public Bitmap getPointerImage() {
    return mPointerImage;
  }

  public void setPointerImage(Bitmap mPointerImage) {
    this.mPointerImage = mPointerImage;
  }

  public Bitmap getCurtainImage() {
    return mCurtainImage;
  }

  public void setCurtainImage(Bitmap mCurtainImage) {
    this.mCurtainImage = mCurtainImage;
  }

  public Bitmap getLeafImage() {
    return mLeafImage;
  }

  public void setLeafImage(Bitmap mLeafImage) {
    this.mLeafImage = mLeafImage;
  }

  public Bitmap getInstrImage() {
    return mInstrImage;
  }

  public void setInstrImage(Bitmap mInstrImage)
  {
	  this.mInstrImage = mInstrImage;
  }
  
  public Bitmap getPlayBtnImage()
  {
	  return mPlayBtnImage;
  }
  
  public void setPlayBtnImage(Bitmap playBtnImage)
  {
	  this.mPlayBtnImage = playBtnImage;
  }
  
  public Bitmap getPlayBtnDownImage()
  {
	  return mPlayBtnDownImage;
  }
  
  public void setPlayBtnDownImage(Bitmap playBtnDownImage)
  {
	  this.mPlayBtnDownImage = playBtnDownImage;
  }
  
  public ArrayList<Bitmap> getGoodImages() {
    return mGoodImages;
  }

  public void setGoodImages(ArrayList<Bitmap> goodImages) {
    this.mGoodImages = goodImages;
  }

  public ArrayList<Bitmap> getBadImages() {
    return mBadImages;
  }

  public void setBadImages(ArrayList<Bitmap> badImages) {
    this.mBadImages = badImages;
  }

  public String getRulesText() {
    return mRulesText;
  }

  public void setRulesText(String mRulesText) {
    this.mRulesText = mRulesText;
  }

  public String getIntroText() {
    return mIntroText;
  }

  public void setIntroText(String mIntroText) {
    this.mIntroText = mIntroText;
  }

  public String getResultText() {
    return mResultText;
  }

  public void setResultText(String resultText) {
    this.mResultText = resultText;
  }

  public String getPrizesText() {
    return mPrizesText;
  }

  public void setPrizesText(String mPrizesText) {
    this.mPrizesText = mPrizesText;
  }

  public String getGameResultCondition() {
    return mGameResultCondition;
  }

  public void setGameResultCondition(String mGameResultCondition) {
    this.mGameResultCondition = mGameResultCondition;
  }

  /**
   * A new cell is inflated on each call; favorites and the current property id are handed to
   * Promo.getRandomPromo to choose the promo.
   */
  public View setAndGetDealCell(final HashMap<Integer, String> favorites) {

    final Promo promo =
        Promo.getRandomPromo(TheClubApplication.getCurrentPropertyId(), favorites);

    View cell =
        View.inflate(TheClubApplication.getContext(), R.layout.storesale_cell, null);

    TextView title = (TextView) cell.findViewById(R.id.title);
    TextView leftMonth = (TextView) cell.findViewById(R.id.left_month);
    TextView rightMonth = (TextView) cell.findViewById(R.id.right_month);
    TextView dateRange = (TextView) cell.findViewById(R.id.date_range);

    // With no promo, the cell shows a retry message, keeps the layout's own month and date text,
    // and gets no click listener.
    if (promo == null) {
      title.setText("Please try again tomorrow!");
    } else {

      title.setText(Html.fromHtml(promo.getShortDescription()));

      Date start = promo.getStartDate();
      Date end = promo.getEndDate();

      String startMonth = "";
      String startDay = "";
      String endMonth = "";
      String endDay = "";

      // A missing start or end date leaves that month and day empty. For example, start 2 Mar with
      // end 9 Mar gives "Mar", "Mar" and "02-09" (the day uses "dd"), while a missing end date
      // gives "02-".
      if (start != null) {
        startMonth = DateUtils.getMonthForDeals(start);
        startDay = DateUtils.getDayForDeals(start);
      }

      leftMonth.setText(startMonth);

      if (end != null) {
        endMonth = DateUtils.getMonthForDeals(end);
        endDay = DateUtils.getDayForDeals(end);
      }

      rightMonth.setText(endMonth);
      // The month and day strings start as "" and are replaced only by formatter output, so this
      // check always passes and the range is always written.
      if (startDay != null && endDay != null) {
        dateRange.setText(String.format("%s-%s", startDay, endDay));
      }

      // Opens PromoDetailActivity for this promo's id; the new-task flag is needed because the
      // activity is started from the application context and not from an activity.
      cell.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          Intent intent = new Intent(TheClubApplication.getContext(), PromoDetailActivity.class);
          intent.putExtra("torraro_promotion_id", promo.getId());
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          TheClubApplication.getContext().startActivity(intent);
        }

      });
    }

    return cell;
  }
}
