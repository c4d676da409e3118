package com.dornezo.theclub.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class DealHelper {

    /**
     * The property id is appended, so each property gets its own file.
     */
    public final static String NEW_DEALS_FILE = "com.dornezo.theclub.new_deals_file";

    /**
     * Write the deal counts to a flat file
     * @param ctx
     * @param dealCounts
     * @param pid 
     */
    public static void writeDealCounts(Context ctx, ArrayList<Integer> dealCounts, String pid) {
        ObjectOutputStream os = null;
        try{
            // The file is private, and each write replaces the previous file.
            FileOutputStream of = ctx.openFileOutput(NEW_DEALS_FILE + pid, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(of);
            os.writeObject(dealCounts);
            os.close();
        }catch(Exception ex){
            // errors are ignored
        }
    }
    
    /**
     * Read the deal counts from a flat file.
     *
     * @param ctx
     * @param pid
     * @return ArrayList  A list of two zeros is returned in the event that reading fails.
     */
    public static ArrayList<Integer> readDealCounts(Context ctx, String pid){
        
        // Returns a list of two zeros when the file is missing, unreadable, or holds a null.
        ObjectInputStream input;
        ArrayList<Integer> value=null;
        try{
            File f = ctx.getFileStreamPath(NEW_DEALS_FILE+pid);
            if (f.exists()) {
          FileInputStream fis = ctx.openFileInput(NEW_DEALS_FILE+pid);
          input = new ObjectInputStream(fis);
          // This is an unchecked cast. A file holding another type fails here and falls back to
          // the default.
          value = (ArrayList<Integer>)input.readObject();
          
          input.close();
            }
        }catch (Exception ex){
        	ex.printStackTrace();
        }

        if(value == null){
            value = new ArrayList<Integer>();
            value.add(0);
            value.add(0);
        }
        return value;
    }
}
