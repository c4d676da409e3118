package com.dornezo.theclub.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameConfigHelper {

	/**
	 * A single shared file that is not keyed by property.
	 */
	public final static String GAME_CONFIG_FILE = "TheClubGameConfigFile2";
	
	/**
	 * Write the game config to a flat file
	 * @param ctx
	 * @param config
	 */
	public static void writeGameConfig(Context ctx, String config) {
		ObjectOutputStream os = null;
		try{	
			// Mode 0 is private mode, and each write overwrites the stored config.
			FileOutputStream of = ctx.openFileOutput(GAME_CONFIG_FILE, 0);
			os = new ObjectOutputStream(of);
			os.writeObject(config);
			os.close();

		}catch(Exception ex){
			// errors are ignored
		}
	}

	/**
	 * Read the game config from a flat file.
	 *
	 * @param ctx
	 * @return String config
	 */
	public static String readGameConfig(Context ctx){

		// Returns null when the file is missing or cannot be read.
		ObjectInputStream input;
		String value=null;
		try{
			File f = ctx.getFileStreamPath(GAME_CONFIG_FILE);
			if (f.exists()) {
          FileInputStream fis = ctx.openFileInput(GAME_CONFIG_FILE);
          input = new ObjectInputStream(fis);
          value = (String)input.readObject();

          input.close();
			}
		}catch (Exception ex){
			// errors are ignored
		}

		return value;
	}
}
