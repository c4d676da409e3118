package com.dornezo.theclub.util;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoriteHelper {

  /**
   * The property id is appended to form the per-property file name.
   */
  public static final String FAVORITES_FILE = "TheClubFavoritesFile_";

  /**
   * A null map counts as having no favorites.
   */
  public static boolean isFavorite(HashMap<Integer,String> favoritesHashMap, int storeId){

    return (favoritesHashMap!=null)?favoritesHashMap.containsKey(storeId):false;
  }

  /**
   * Write the favorites map to a flat file
   * @param ctx
   * @param favoritesHashMap
   * @param pid 
   */
  public static void writeFavorites(Context ctx, HashMap<Integer,String> favoritesHashMap, String pid) {
    // The file is private, and the whole map is replaced on every write.
    ObjectOutputStream os = null;
    try{
      FileOutputStream of = ctx.openFileOutput(FAVORITES_FILE + pid, Context.MODE_PRIVATE);
      os = new ObjectOutputStream(of);
      os.writeObject(favoritesHashMap);
      os.close();
    }catch(Exception ex){
      // errors are ignored
    }
  }

  /**
   * Read the favorites map from a flat file.
   *
   * @param ctx
   * @param pid
   * @return HashMap  An empty HashMap is returned in the event that reading fails.
   */
  public static HashMap<Integer, String> readFavorites(Context ctx, String pid){

    ObjectInputStream input;
    HashMap<Integer,String> value=null;
    try{
      File f = ctx.getFileStreamPath(FAVORITES_FILE+pid);
      if (f.exists()) {
        FileInputStream fis = ctx.openFileInput(FAVORITES_FILE+pid);
        input = new ObjectInputStream(fis);
        value = (HashMap<Integer,String>)input.readObject();

        input.close();
      }
    }catch (Exception ex){
      // Any read or cast failure yields an empty map, never null.
      return new HashMap<Integer, String>();
    }

    if(value == null){
      value = new HashMap<Integer,String>();
    }else{
      if(!value.containsValue("Tenant")||!value.containsValue("Sale")||!value.containsValue("Event")){
        for(String str:value.values()){
        }
      }
    }
    return value;
  }

  /**
   * Adds the store if it is absent and removes it if present. The map is changed in place and must
   * not be null.
   */
  public static void toggleFavorites(HashMap<Integer, String> favoritesHashMap, Integer storeId, String name){

    if (favoritesHashMap.containsKey(storeId)) {
      favoritesHashMap.remove(storeId);
    }else{
      favoritesHashMap.put(storeId, name);
    }
  }

  /**
   * Joins the store ids with commas, such as "12,7,30", in the map's iteration order. An empty map
   * gives "".
   */
  public static String getStoreIdsForSync(HashMap<Integer, String> hashMap){
    StringBuilder storeString = new StringBuilder();
    List<Map.Entry<Integer, String>> list = new ArrayList<Map.Entry<Integer,String>>(hashMap.entrySet());
    for(Map.Entry<Integer, String> e: list){
      storeString.append(e.getKey());
      storeString.append(",");
    }
    if(storeString.length()>0){
      storeString=storeString.deleteCharAt(storeString.length()-1);
    }
    return storeString.toString();
  }

  /**
   * Removes the favorites that are not rows of the list's cursor (its ids in the first column), so a
   * list's favorites block holds only what the list shows and never outnumbers its rows.
   */
  public static void keepListed(Map<Integer, String> favorites, Cursor list){
    Set<Integer> listed = new HashSet<Integer>();
    for(list.moveToPosition(-1); list.moveToNext();){
      listed.add(list.getInt(0));
    }
    favorites.keySet().retainAll(listed);
  }

  /**
   * Orders keys by their map values, ignoring case, in descending order.
   */
  public static class ValueComparator implements Comparator{

    Map base;
    
    
    
    public ValueComparator(Map base) {
      super();
      this.base = base;
    }


    
    /**
     * This never returns 0. Keys whose values are equal ignoring case compare as 1 both ways. Both
     * keys must be present in base with non-null values.
     */
    public int compare(Object a, Object b) {
      
      String str1 = (String) base.get(a);
      String str2 = (String) base.get(b);
      
      if(str1.compareToIgnoreCase(str2)>=0){
        if(str1.equalsIgnoreCase(str2)){
          return 1;
        }else{
          return -1;
        }
      }else{
        return 1;
      }
    }
    
  }
}
