/*
 * Parses the outcome of a play attempt from server JSON into flags, an attempt count and result
 * text.
 */
package com.dornezo.theclub.data;

import org.json.JSONException;
import org.json.JSONObject;

public class GameResult {

	private boolean mAtMall;
	private boolean mCanPlay;
	private boolean mIsWinner;
	private int mPlayAttempt;
	private String mResultText;
	
	public GameResult(JSONObject gameConfig) {
		try {
			this.mAtMall = gameConfig.getInt("at_mall") == 1 ? true : false;
			this.mCanPlay = gameConfig.getInt("can_play") == 1 ? true : false;
			this.mPlayAttempt = gameConfig.getInt("play_attempt");
			
			//'win' is only read when the user can play.
			if(mCanPlay) {
				// When can_play is not 1, "win" is not read and mIsWinner stays false.
				this.mIsWinner = gameConfig.getInt("win") == 1 ? true : false;
			}
			
			// A JSONException on any key leaves that field and all later ones at their defaults.
			this.mResultText = gameConfig.getString("result_text");
		} catch (JSONException ex) {
		}
	}
}
