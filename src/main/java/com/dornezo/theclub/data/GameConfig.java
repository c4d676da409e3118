/*
 * Parses a play-a-day game setup from server JSON into one object and records it as the
 * process-wide current config, reachable through getInstance. The constructor reads flags, texts
 * and image URLs. Some images are read only for the wheel and windy-day types. Image URLs are
 * gathered into a de-duplicated set that getAllImages returns. A missing key stops parsing and
 * leaves later fields null, which validateGameConfig reports as false, and padAutoWin can
 * afterwards replace the parsed winner flag in some builds.
 */
package com.dornezo.theclub.data;

import com.dornezo.theclub.TheClubApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {

  /**
   * The most recently constructed config. It is set at the end of the constructor even when
   * parsing failed, and it is null until the first config is built.
   */
  private static GameConfig mInstance;

  private boolean mAtMall;
  private boolean mCanPlay;
  private boolean mIsWinner;
  private int mPlayAttempt;
  private GameType mGameType;

  private String mGameName;
  private String mHomepageImage;
  private String mBackgroundImage;
  private String mPlayButtonImage;
  private String mPlayButtonImageDown;
  private String mIntroImage;
  private String mHostessImage;
  private String mLeavesImage;
  private String mInstructionImage;
  private String mWheelImage;
  private String mPointerImage;
  private String mCurtainImage;
  private String mResultImage;
  private String mIntroText;
  private String mPrize;
  private String mResultText;

  private Set<String> mAllImages; // every image URL in one set

  private ArrayList<String> mGoodImages;
  private ArrayList<String> mBadImages;

  public GameConfig(JSONObject gameConfig) {
    try {
      // Flags arrive as integers and only 1 means true, so for example both 0 and 2 give false.
      this.mAtMall = gameConfig.getInt("at_mall") == 1 ? true : false;
      this.mCanPlay = gameConfig.getInt("can_play") == 1 ? true : false;
      this.mPlayAttempt = gameConfig.getInt("play_attempt");
      String packageName = TheClubApplication.getContext().getPackageName();

      try {
        // Has its own try block, so a missing "win" only clears the winner flag and does not stop
        // the rest of the parsing.
        this.mIsWinner = gameConfig.getInt("win") == 1 ? true : false;
      } catch (JSONException ex) {
        // "win" may be missing
        this.mIsWinner = false;
      }

      this.mGameType = new GameType(gameConfig.getInt("game_type"));
      this.mGameName = gameConfig.getString("game_name");
      this.mIntroText = gameConfig.getString("intro_text");
      this.mPrize = gameConfig.getString("prize");
      this.mResultText = gameConfig.getString("result_text");

      mAllImages = new HashSet<String>();

      // The value is fetched as text and parsed as a JSON array. Malformed text throws
      // JSONException, which leaves this list and every field read after it null.
      this.mGoodImages = getImageUrls(new JSONArray(gameConfig.getString("good_images")));
      for (String imageUrl : mGoodImages) {
        // Only null is skipped here, so an empty string can enter the set. The bad images and the
        // single images below also require a non-zero length.
        if (imageUrl != null) {
          mAllImages.add(imageUrl);
        }
      }
      this.mBadImages = getImageUrls(new JSONArray(gameConfig.getString("bad_images")));
      for (String imageUrl : mBadImages) {
        if (imageUrl != null && imageUrl.length() > 0) {
          mAllImages.add(imageUrl);
        }
      }

      // Each single image is stored even when empty, but it is added to the set only when
      // non-empty. The HashSet drops a URL that has already been seen.
      this.mHomepageImage = gameConfig.getString("homepage_image");
      if (mHomepageImage != null && mHomepageImage.length() > 0) {
        mAllImages.add(mHomepageImage);
      }

      this.mBackgroundImage = gameConfig.getString("background_image");
      if (mBackgroundImage != null && mBackgroundImage.length() > 0) {
        mAllImages.add(mBackgroundImage);
      }

      this.mPlayButtonImage = gameConfig.getString("play_button_image");
      if (mPlayButtonImage != null && mPlayButtonImage.length() > 0) {
        mAllImages.add(mPlayButtonImage);
      }

      this.mPlayButtonImageDown = gameConfig.getString("play_button_down_image");
      if (mPlayButtonImageDown != null && mPlayButtonImageDown.length() > 0) {
        mAllImages.add(mPlayButtonImageDown);
      }

      this.mIntroImage = gameConfig.getString("intro_image");
      if (mIntroImage != null && mIntroImage.length() > 0) {
        mAllImages.add(mIntroImage);
      }

      this.mHostessImage = gameConfig.getString("hostess_image");
      if (mHostessImage != null && mHostessImage.length() > 0) {
        mAllImages.add(mHostessImage);
      }

      this.mResultImage = gameConfig.getString("result_image");
      if (mResultImage != null && mResultImage.length() > 0) {
        mAllImages.add(mResultImage);
      }

      // Leaves and instruction images are read only for the windy-day type. For every other type
      // they stay null and are absent from the set.
      if (this.mGameType.equals(GameType.WINDY_DAY_GAME)) {
        this.mLeavesImage = gameConfig.getString("leaves_image");
        if (mLeavesImage != null && mLeavesImage.length() > 0) {
          mAllImages.add(mLeavesImage);
        }

        this.mInstructionImage = gameConfig.getString("instruction_image");
        if (mInstructionImage != null && mInstructionImage.length() > 0) {
          mAllImages.add(mInstructionImage);
        }

      }

      // Wheel, pointer and curtain images are read only for the wheel type. For other types they
      // stay null, and validateGameConfig does not require them.
      if (this.mGameType.equals(GameType.WHEEL_GAME)) {
        this.mWheelImage = gameConfig.getString("wheel_image");
        if (mWheelImage != null && mWheelImage.length() > 0) {
          mAllImages.add(mWheelImage);
        }

        this.mPointerImage = gameConfig.getString("pointer_image");
        if (mPointerImage != null && mPointerImage.length() > 0) {
          mAllImages.add(mPointerImage);
        }

        this.mCurtainImage = gameConfig.getString("curtain_image");
        if (mCurtainImage != null && mCurtainImage.length() > 0) {
          mAllImages.add(mCurtainImage);
        }
      }
    } catch (JSONException ex) {
    }

    // Runs whether or not parsing succeeded, so getInstance may return a partly filled config.
    // Call validateGameConfig before relying on it.
    mInstance = this;
  }

  /**
   * Runs every check instead of stopping at the first miss, and tests only for null, so an empty
   * string counts as present. Type-specific images are required only for the type that the
   * constructor reads them for.
   */
  public boolean validateGameConfig() {

    boolean result = true;

    if (mGoodImages == null) {
      result = false;
    }

    if (mBadImages == null) {
      result = false;
    }

    if (mGameType == null) {
      result = false;
    }

    if (mGameName == null) {
      result = false;
    }

    if (mHomepageImage == null) {
      result = false;
    }

    if (mBackgroundImage == null) {
      result = false;
    }

    if (mPlayButtonImage == null) {
      result = false;
    }

    if (mPlayButtonImageDown == null) {
      result = false;
    }

    if (mIntroText == null) {
      result = false;
    }

    if (mIntroImage == null) {
      result = false;
    }

    if (mPrize == null) {
      result = false;
    }

    if (mResultImage == null) {
      result = false;
    }

    if (mResultText == null) {
      result = false;
    }

    if (mAllImages == null) {
      result = false;
    }

    if (mGameType != null && mGameType.equals(GameType.WHEEL_GAME)) {
      if (mWheelImage == null) {
        result = false;
      }

      if (mPointerImage == null) {
        result = false;
      }

      if (mCurtainImage == null) {
        result = false;
      }
    }

    if (mGameType != null && mGameType.equals(GameType.WINDY_DAY_GAME)) {
      if (mInstructionImage == null) {
        result = false;
      }

      if (mLeavesImage == null) {
        result = false;
      }
    }
    
    return result;
  }

  public void padAutoWin(boolean requestedAutoWin) {
    // Only "live" and "dev" package builds may override the winner status.
    String packageName = TheClubApplication.getContext().getPackageName();
    // contains is a substring match, so any package name with "live" or "dev" anywhere in it
    // qualifies. Other builds keep the value parsed from the server.
    if (packageName.contains("live") || packageName.contains("dev")) {
      this.mIsWinner = requestedAutoWin;
    }
  }

  /**
   * Copies the array entries in order. An error reading any element propagates as JSONException to
   * the constructor's catch.
   */
  private ArrayList<String> getImageUrls(JSONArray imageArray) throws JSONException {
    ArrayList<String> outputList = new ArrayList<String>();
    for (int i = 0; i < imageArray.length(); i++) {
      outputList.add(imageArray.getString(i));
    }
    return outputList;
  }

  /**
   * Returns the last config constructed, or null if none has been built yet.
   */
  public static GameConfig getInstance() {
    return mInstance;
  }

  public boolean isAtMall() {
    return mAtMall;
  }

  public String getBackgroundImage() {
    return mBackgroundImage;
  }

  /**
   * Returns the list itself, not a copy, so any change a caller makes is seen by later callers.
   */
  public ArrayList<String> getBadImages() {
    return mBadImages;
  }

  public boolean canPlay() {
    return mCanPlay;
  }

  public String getCurtainImage() {
    return mCurtainImage;
  }

  public String getGameName() {
    return mGameName;
  }

  public GameType getGameType() {
    return mGameType;
  }

  public ArrayList<String> getGoodImages() {
    return mGoodImages;
  }

  public String getHomepageImage() {
    return mHomepageImage;
  }

  public String getHostessImage() {
    return mHostessImage;
  }

  public String getInstructionImage() {
    return mInstructionImage;
  }

  public String getIntroImage() {
    return mIntroImage;
  }

  public String getIntroText() {
    return mIntroText;
  }

  public boolean isWinner() {
    return mIsWinner;
  }

  public String getLeavesImage() {
    return mLeavesImage;
  }

  public int getPlayAttempt() {
    return mPlayAttempt;
  }

  public String getPlayButtonImage() {
    return mPlayButtonImage;
  }

  public String getPlayButtonImageDown() {
    return mPlayButtonImageDown;
  }

  public String getPointerImage() {
    return mPointerImage;
  }

  public String getPrize() {
    return mPrize;
  }

  public String getResultImage() {
    return mResultImage;
  }

  public String getResultText() {
    return mResultText;
  }

  public String getWheelImage() {
    return mWheelImage;
  }

  /**
   * Returns the set itself, so any change a caller makes is seen by later callers.
   */
  public Set<String> getAllImages() {
    return mAllImages;
  }

}
