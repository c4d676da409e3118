/*
 * Uses the same scheme as the push message helper but with its own prefix. A per-venue list of
 * push option flags is serialized to an app-private file and read back, with four false entries as
 * the default when the file is missing or unreadable. Toggling changes only the given list, so
 * writePushOptions must follow to persist it.
 */
package com.dornezo.theclub.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PushOptionsHelper {
    public static final String PUSH_OPTIONS_FILE = "com.dornezo.theclub.TheClubPushOptionsFile_";

    /*
    * Write content to push option file
    */
    public static void writePushOptions(Context context, ArrayList<Boolean> pushOptions, String venueUUID) {
        try {
            // Overwrites any earlier file for the venue; exceptions are caught and dropped without
            // reporting.
            FileOutputStream outputStream = context.openFileOutput(PUSH_OPTIONS_FILE + venueUUID, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            out.writeObject(pushOptions);
            out.close();
        } catch (Exception e) {
        }
    }

    /*
    * Read content from push option file
    */
    public static ArrayList<Boolean> readPushOptions(Context context, String venueUUID) {
        try {
            ArrayList<Boolean> myArray = null;
            File file = context.getFileStreamPath(PUSH_OPTIONS_FILE + venueUUID);
            if (file.exists()) {
                FileInputStream inputStream = context.openFileInput(PUSH_OPTIONS_FILE + venueUUID);
                ObjectInputStream in = new ObjectInputStream(inputStream);
                // A stored object that is not an ArrayList throws and falls through to the default
                // list.
                myArray = (ArrayList<Boolean>) in.readObject();
                in.close();
            }
            if (myArray != null) return myArray;
            else {
                ArrayList<Boolean> retValue = new ArrayList<Boolean>();
                retValue.add(false);
                retValue.add(false);
                retValue.add(false);
                retValue.add(false);
                return retValue;
            }
        } catch (Exception e) {
            ArrayList<Boolean> retValue = new ArrayList<Boolean>();
            retValue.add(false);
            retValue.add(false);
            retValue.add(false);
            retValue.add(false);
            return retValue;
        }
    }

    /*
    * Add or Delete push option
    */
    public static void togglePushOption(ArrayList<Boolean> pushOptions, int option) {
       // Flips one entry in place; option must be below the list size, 0 to 3 for the default, so
       // option 2 turns [false, false, false, false] into [false, false, true, false].
       pushOptions.set(option, !pushOptions.get(option));
    }
}
