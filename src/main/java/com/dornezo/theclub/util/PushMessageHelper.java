/*
 * Stores a per-venue list of flags with Java object serialization in an app-private file named by
 * the prefix plus the venue UUID. Reading yields the stored list, or two false entries when the
 * file is missing or unreadable. Toggle and set change the list only in memory, so callers must
 * write it back to persist it.
 */
package com.dornezo.theclub.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PushMessageHelper {
    public static final String PUSH_MALL_NEWS_OR_MALL_EVENT_FILE = "com.dornezo.theclub.push_mall_news_or_event_";
    public static final String PUSH_SALE_OR_EVENT_AT_FAVORITE_FILE = "com.dornezo.theclub.push_deal_at_favorite_type:_";

    /*
    * Write content to mall news / mall events file
    */
    public static void writeMallNewsMallEvents(Context context, ArrayList<Boolean> mallNewsMallEvents, String venueUUID) {
        try {
            // MODE_PRIVATE replaces any earlier file for this venue; any exception is caught and
            // dropped, so the caller learns nothing of a failed write.
            FileOutputStream outputStream = context.openFileOutput(PUSH_MALL_NEWS_OR_MALL_EVENT_FILE + venueUUID, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            out.writeObject(mallNewsMallEvents);
            out.close();
        } catch (Exception e) {
        }
    }

    /*
    * Read content from mall news / mall events file
    */
    public static ArrayList<Boolean> readMallNewsMallEvents(Context context, String venueUUID) {
        try {
            ArrayList<Boolean> myArray = null;
            File file = context.getFileStreamPath(PUSH_MALL_NEWS_OR_MALL_EVENT_FILE + venueUUID);
            if (file.exists()) {
                FileInputStream inputStream = context.openFileInput(PUSH_MALL_NEWS_OR_MALL_EVENT_FILE + venueUUID);
                ObjectInputStream in = new ObjectInputStream(inputStream);
                // Only the ArrayList type is checked at run time, not its elements; a file holding
                // another type throws here and ends in the default list.
                myArray = (ArrayList<Boolean>) in.readObject();
                in.close();
            }
            if (myArray != null) return myArray;
            else {
                // Indexes 0 and 1 are the options that toggle and set address.
                ArrayList<Boolean> retValue = new ArrayList<Boolean>();
                retValue.add(false);
                retValue.add(false);
                return retValue;
            }
        } catch (Exception e) {
            ArrayList<Boolean> retValue = new ArrayList<Boolean>();
            retValue.add(false);
            retValue.add(false);
            return retValue;
        }
    }

    /*
    * Add or Delete MallNews, MallEvents
    */
    public static void toggleMallNewsMallEvents(ArrayList<Boolean> mallNewsMallEvents, int option) {
       // option must be a valid index, 0 or 1 for the default list; for example, [false, true]
       // with option 0 becomes [true, true].
       mallNewsMallEvents.set(option, !mallNewsMallEvents.get(option));
    }

    /*
    * Set MallNews or MallEvents
    */
    public static void setMallNewsMallEvents(ArrayList<Boolean> mallNewsMallEvents, int option) {
        mallNewsMallEvents.set(option, true);
    }
}
