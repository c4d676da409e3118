/*
 * Wraps a numeric game type id from the server and maps it to the activity that plays that game.
 * The constants cover ids 1 to 7, but any integer can be wrapped. Comparisons go by id through
 * equals(GameType).
 */
package com.dornezo.theclub.data;

import android.content.Intent;

import com.dornezo.theclub.MatchstickMysteryActivity;
import com.dornezo.theclub.PlayADayDoorsActivity;
import com.dornezo.theclub.PlayADayScratchActivity;
import com.dornezo.theclub.PlayADaySlotsActivity;
import com.dornezo.theclub.SnowGlobeActivity;
import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.WheelOfFortuneActivity;
import com.dornezo.theclub.WindyDayActivity;

public class GameType {
  public static final GameType DOORS_GAME = new GameType(1);
  public static final GameType SNOW_GLOBE_GAME = new GameType(2);
  public static final GameType WHEEL_GAME = new GameType(3);
  public static final GameType SLOTS_GAME = new GameType(4);
  public static final GameType SCRATCH_GAME = new GameType(5);
  public static final GameType WINDY_DAY_GAME = new GameType(6);
  public static final GameType MATCHSTICK_GAME = new GameType(7);
  
  // game type id
  private final int mGameId;
  
  public GameType(int gameId) {
    this.mGameId = gameId;
  }
  
  /**
   * Builds an explicit Intent on the application context for the matching activity. An id outside
   * 1 to 7, such as 8, throws IllegalStateException, so an unknown server type fails here rather
   * than when the GameType is constructed.
   */
  public Intent getIntent() {
    Intent intent;
    switch(mGameId) {
    case 1: 
      intent = new Intent(TheClubApplication.getContext(), PlayADayDoorsActivity.class);
      break;
    case 2: 
      intent = new Intent(TheClubApplication.getContext(), SnowGlobeActivity.class);
      break;
    case 3: 
      intent = new Intent(TheClubApplication.getContext(), WheelOfFortuneActivity.class);
      break;
    case 4: 
      intent = new Intent(TheClubApplication.getContext(), PlayADaySlotsActivity.class);
      break;
    case 5: 
      intent = new Intent(TheClubApplication.getContext(), PlayADayScratchActivity.class);
      break;
    case 6: 
      intent = new Intent(TheClubApplication.getContext(), WindyDayActivity.class);
      break;
    case 7: 
        intent = new Intent(TheClubApplication.getContext(), MatchstickMysteryActivity.class);
        break;
    default:
      throw new IllegalStateException("Unsupported PaD game type=" + mGameId);
    }
    return intent;
  }
  
  /**
   * Overloads Object.equals rather than overriding it. new GameType(3).equals(WHEEL_GAME) is true
   * only when the argument's static type is GameType, and hash-based collections still compare by
   * identity. A null argument throws NullPointerException.
   */
  public boolean equals(GameType test) {
    return mGameId == test.mGameId;
  }
}
