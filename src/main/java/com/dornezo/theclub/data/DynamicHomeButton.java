/*
 * Holds one dynamic button's name, active flag, target URL and up and down icon URLs for four
 * densities, stored with ORMLite. The JSON constructor fills a button for the current property.
 * The static helpers load buttons by property or by id through the application's database helper,
 * and getCursor turns a list into a one-column id cursor. The two getScreenURL methods pick the up
 * or down icon URL matching the display's density bucket.
 */
package com.dornezo.theclub.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.util.GenericCursor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicHomeButton implements Comparable<DynamicHomeButton>, GenericCursor {
	
	/**
	 * Primary key, filled from the current property id by the JSON constructor, so a second button
	 * built for the same property gets the same key.
	 */
	@DatabaseField(id=true)
	private int _id;
	@DatabaseField
	private String mName;
	@DatabaseField
	private String mPropertyId;
	@DatabaseField
	private String mIconURLUpXhdpi;
	@DatabaseField
	private String mIconURLUpMdpi;
	@DatabaseField
	private String mIconURLUpLdpi;
	@DatabaseField
	private String mIconURLUpHdpi;
	@DatabaseField
	private String mIconURLDownXhdpi;
	@DatabaseField
	private String mIconURLDownMdpi;
	@DatabaseField
	private String mIconURLDownLdpi;
	@DatabaseField
	private String mIconURLDownHdpi;
	@DatabaseField
	private String mActive;
	@DatabaseField
	private String mURL;
	/**
	 * Has no DatabaseField annotation, so it is not stored and starts at zero in every loaded
	 * instance.
	 */
	private int imagesLoaded = 0;

	/**
	 * ORMLite builds loaded rows through this no-argument constructor before it sets the annotated
	 * fields.
	 */
	public DynamicHomeButton() {
		
	}
	
	/**
	 * Reads the keys in the order shown; if one is missing, getString throws and the empty catch
	 * leaves that field and every later one null.
	 */
	public DynamicHomeButton(JSONObject dynamicJSON) {
		JSONObject dynamic;
		try {
			// The row key comes from the current property id, not from the JSON, and that id must
			// parse as an int.
			_id = Integer.valueOf(TheClubApplication.getCurrentPropertyId());
			dynamic = dynamicJSON;
			mName = dynamic.getString("name");
			mPropertyId = TheClubApplication.getCurrentPropertyId();
			mIconURLUpXhdpi = dynamic.getString("android_icon_up_xhdpi");
			mIconURLUpMdpi = dynamic.getString("android_icon_up_mdpi");
			mIconURLUpLdpi = dynamic.getString("android_icon_up_ldpi");
			mIconURLUpHdpi = dynamic.getString("android_icon_up_hdpi");
			mIconURLDownXhdpi = dynamic.getString("android_icon_down_xhdpi");
			mIconURLDownMdpi = dynamic.getString("android_icon_down_mdpi");
			mIconURLDownLdpi = dynamic.getString("android_icon_down_ldpi");
			mIconURLDownHdpi = dynamic.getString("android_icon_down_hdpi");
			mActive = dynamic.getString("active");
			mURL = dynamic.getString("url");
			
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Returns every stored button whose mPropertyId equals the argument: an empty list when none
	 * match, or null if the query throws SQLException.
	 */
	public static List<DynamicHomeButton> getDynamicButtons(String propertyId)
	{
		List<DynamicHomeButton> dynButtonList = null;
		
		try {
			Dao<DynamicHomeButton, String> dynButtonDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(DynamicHomeButton.class);
			QueryBuilder<DynamicHomeButton, String> qb = dynButtonDao.queryBuilder();
			dynButtonList = qb.where().eq("mPropertyId", propertyId).query();
		} catch (SQLException e) {
		}
		return dynButtonList;
	}
	
	
	/**
	 * Looks up by primary key and returns null when no row has this id or the lookup throws.
	 */
	public static DynamicHomeButton getDynamicButtonById(final String id) {
		Dao<DynamicHomeButton, String> dynButtonDao;
		DynamicHomeButton dynamicHomeButton = null;
		try {
			dynButtonDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(DynamicHomeButton.class);
			dynamicHomeButton = dynButtonDao.queryForId(id);
			
		} catch (SQLException e) {
		}
		return dynamicHomeButton;
	} 
	
	/**
	 * Builds one row per button in list order, each holding only getId, which adapters can read
	 * through the "_id" column; an empty list gives a cursor with no rows.
	 */
	public static Cursor getCursor(List<DynamicHomeButton> dynamicHomeButtons) {
		MatrixCursor c = new MatrixCursor(new String[] {"_id"},dynamicHomeButtons.size());
		for(int i=0; i < dynamicHomeButtons.size(); i++) {
			Object rowData[] = new Object[] {dynamicHomeButtons.get(i).getId()};
			c.addRow(rowData);
		}
		return c;
	}

	/**
	 * Returns _id boxed, as the GenericCursor signature needs.
	 */
	@Override
	public Integer getId() {
		return _id;
	}
	

	public String getName() {
		return mName;
	}
	
	/**
	 * Orders buttons by name with String.compareTo, so case matters: "Zoo" sorts before "apps".
	 */
	@Override
	public int compareTo(DynamicHomeButton another) {
		return this.mName.compareTo(another.mName);
	}

	public String getmName() {
		return mName;
	}

	public String getmPropertyId() {
		return mPropertyId;
	}

	public int get_id() {
		return _id;
	}

	public String getmIconURLUpXhdpi() {
		return mIconURLUpXhdpi;
	}

	public String getmIconURLUpHdpi() {
		return mIconURLUpHdpi;
	}

	public String getmIconURLUpMdpi() {
		return mIconURLUpMdpi;
	}
	
	public String getmIconURLDownXhdpi() {
		return mIconURLDownXhdpi;
	}

	public String getmIconURLUpLdpi() {
		return mIconURLUpLdpi;
	}


	public String getmIconURLDownMdpi() {
		return mIconURLDownMdpi;
	}
	
	public String getmIconURLDownHdpi() {
		return mIconURLDownHdpi;
	}

	public String getmIconURLDownLdpi() {
		return mIconURLDownLdpi;
	}


	public String getmActive() {
		return mActive;
	}


	public String getmURL() {
		return mURL;
	}
	
	public String getScreenURLUp(Context context) {
		String url = "";
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		int densityDpi = metrics.densityDpi;
		// Matches exact density buckets first. Any density above 240, xhdpi's 320 among them, uses
		// xhdpi, as getScreenURLDown does, and every other unmatched value falls back to hdpi.
		if(densityDpi == DisplayMetrics.DENSITY_HIGH) {
			url = mIconURLUpHdpi;
		} else if(densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			url = mIconURLUpMdpi;
		} else if(densityDpi == DisplayMetrics.DENSITY_LOW) {
			url = mIconURLUpLdpi;
		} else if(densityDpi > DisplayMetrics.DENSITY_HIGH) {
			url = mIconURLUpXhdpi;
		} else {
			url = mIconURLUpHdpi;
		}
		return url;
	}
	
	/**
	 * Chooses the bucket the same way getScreenURLUp does, for the down-state icons; a 213 dpi
	 * display matches none of 240, 160 or 120 and is below 240, so it gets the hdpi URL.
	 */
	public String getScreenURLDown(Context context) {
		String url = "";
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		int densityDpi = metrics.densityDpi;
		if(densityDpi == DisplayMetrics.DENSITY_HIGH) {
			url = mIconURLDownHdpi;
		} else if(densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			url = mIconURLDownMdpi;
		} else if(densityDpi == DisplayMetrics.DENSITY_LOW) {
			url = mIconURLDownLdpi;
		} else if(densityDpi > DisplayMetrics.DENSITY_HIGH) {
			url = mIconURLDownXhdpi;
		} else {
			url = mIconURLDownHdpi;
		}
		return url;
	}
}
