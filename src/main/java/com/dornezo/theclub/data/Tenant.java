/*
 * Models a mall tenant that is stored with ORMLite and built from a JSON record, with static
 * queries that read one property's tenants through the application's database helper. getTenants
 * is the base query. The category helpers regroup its rows by parsing each tenant's JSON category
 * array, then return copies tagged with a sort category, which getCursor exposes as a column of an
 * Android MatrixCursor. Instance helpers format the phone number, map the zone letter to colors,
 * drawables and map-button text, and look up the tenant's current sales and events by its id.
 */
package com.dornezo.theclub.data;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.dornezo.theclub.R;
import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.util.DatabaseHelper;
import com.dornezo.theclub.data.util.GenericCursor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tenant implements Comparable<Tenant>, GenericCursor{

	/**
	 * Primary key, taken from the JSON "tenant_id"; getTenantById looks rows up by it and
	 * getCursor exposes it as the "_id" column.
	 */
	@DatabaseField(id = true)
	private int _id;
	/**
	 * Raw JSON array text such as ["Food","Shoes"]; getCategories parses it and
	 * getCategoriesString strips its brackets and quotes.
	 */
	@DatabaseField
	private String mCategories;
	@DatabaseField
	private int mMallLevel;
	@DatabaseField
	private String mName;
	@DatabaseField
	private String mPhoneNumber;
	@DatabaseField
	private String mZone;
	@DatabaseField
	private String mPropertyId;
	
	@DatabaseField
	private String mIconUrl;
	@DatabaseField
	private boolean mIsTheater;
	/**
	 * Never read from JSON; only setIsFood sets it, and getFoodTenants filters on it.
	 */
	@DatabaseField
	private boolean mIsFood;
	@DatabaseField
	private String mOverrideUrl;
	
	/**
	 * Not a database column, so it is never stored; only the copies built by the two
	 * category-grouping methods set it, and it is null otherwise.
	 */
	private String mSortCategory;
	
	public Tenant() {
		
	}
	
	/**
	 * Copies the stored fields one by one, so the category methods can set mSortCategory on a copy
	 * without changing the instance in the queried list.
	 */
	public Tenant(Tenant tenant) {
		_id = tenant._id;
		mCategories = tenant.mCategories;
		mMallLevel = tenant.mMallLevel;
		mName = tenant.mName;
		mPhoneNumber = tenant.mPhoneNumber;
		mZone = tenant.mZone;
		mPropertyId = tenant.mPropertyId;
		mIconUrl = tenant.mIconUrl;
		mIsTheater = tenant.mIsTheater;
		mOverrideUrl = tenant.mOverrideUrl;
	}
	
	/**
	 * Fields are read in order, and the first missing or mistyped key ends parsing, leaving that
	 * field and every later one at its default; the exception is swallowed, so a partial tenant is
	 * still built.
	 */
	public Tenant(JSONObject tenantJ) {
		try {
			_id = tenantJ.getInt("tenant_id");
			mCategories = tenantJ.getString("category");
			mMallLevel = tenantJ.getInt("mall_level");
			mName = tenantJ.getString("name");
			if (tenantJ.has("is_theater")) {
				mIsTheater = tenantJ.getBoolean("is_theater");
			} else {
				// Without an explicit flag the name decides, ignoring case: a name such as "Regal
				// Cinema 12" contains "cinema" and is marked a theater.
				mIsTheater = (mName.toLowerCase().contains("theater") || mName.toLowerCase().contains("amc") || mName.toLowerCase().contains("theatre") || mName.toLowerCase().contains("cinema"));
			}
			mPhoneNumber = tenantJ.getString("phone");
			mZone = tenantJ.getString("zone");
			mPropertyId = tenantJ.getString("property_id");
			
			mIconUrl = tenantJ.getString("icon");
			
			mOverrideUrl = tenantJ.getString("override_url");
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * Returns the distinct category names of a property's tenants plus "All Categories", sorted in
	 * case-sensitive String order; the table serves only as a set, and its lists stay empty.
	 * Example: tenants with ["Shoes","Food"] and ["Food"] give ["All Categories", "Food",
	 * "Shoes"].
	 */
	public static List<String> getListOfCategories(String propertyId) {
		List<Tenant> allTenants = getTenants(propertyId);
		
		
		Dictionary<String, List<Tenant>> categoryDictionary = new Hashtable<String, List<Tenant>>();
		
		for (int i = 0; i < allTenants.size(); i++) {
			List<String> categories = allTenants.get(i).getCategories();
			for (int j = 0; j < categories.size(); j++) {
				if (categoryDictionary.get(categories.get(j)) == null) {
					categoryDictionary.put(categories.get(j), new ArrayList<Tenant>());	
				}
			}
		}
		
		categoryDictionary.put("All Categories", new ArrayList<Tenant>());
		ArrayList<String> categories = Collections.list(categoryDictionary.keys());
		Collections.sort(categories);
		
		return categories;
	}
	
	/**
	 * Returns the property's tenants ordered by name, ignoring case; if the query throws
	 * SQLException, the exception is swallowed and null is returned, whereas the other list
	 * queries return an empty list.
	 */
	public static List<Tenant> getTenants(String propertyId) {

		List<Tenant> tenantList = null;
		
		try {
			DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
			Dao<Tenant, Integer> dao = dbHelper.getDao(Tenant.class);
			
			tenantList = dao
					.queryBuilder()
					.orderByRaw("mName COLLATE NOCASE")
					.where()
					.eq("mPropertyId", propertyId)
					.query();
		} catch (SQLException e) {
			
		}
		
		return tenantList;
	}
	
	/**
	 * Parses mCategories on each call; text that is not a JSON array gives an empty list, and a
	 * failure midway keeps the entries read so far.
	 */
	public List<String> getCategories() {
		
		List<String> categoriesList = new ArrayList<String>();
		
		try {
			JSONArray categoriesJSONArray = new JSONArray(mCategories);
			
			for (int i = 0; i < categoriesJSONArray.length(); i++) {
				categoriesList.add(categoriesJSONArray.getString(i));
			}			
			
		} catch (JSONException e) {
			
		}
		return categoriesList;
	}
	
	/**
	 * Returns copies of the tenants whose categories include the one asked for, in the name order
	 * of getTenants, each tagged with the requested string as its sort category; a tenant that
	 * lists the category twice in different cases is added twice.
	 */
	public static List<Tenant> getTenantsByCategory(String propertyId, String category) {
		
		List<Tenant> allTenants = getTenants(propertyId);
		
		Dictionary<String, List<Tenant>> categoryDictionary = new Hashtable<String, List<Tenant>>();
		
		for (int i = 0; i < allTenants.size(); i++) {
			List<String> categories = allTenants.get(i).getCategories();
			for (int j = 0; j < categories.size(); j++) {
				// Matches are kept under the category asked for, whatever their letter case.
				if (categoryDictionary.get(category) == null) {
					if (categories.get(j).equalsIgnoreCase(category)) {
						categoryDictionary.put(category, new ArrayList<Tenant>());
					}
				}
				
				if (categories.get(j).equalsIgnoreCase(category)) {
					categoryDictionary.get(category).add(allTenants.get(i));
				}
			}

		}
		
		ArrayList<String> categories = Collections.list(categoryDictionary.keys());
		
		List<Tenant> categorySortedTenants = new ArrayList<Tenant>();
		
		
		// Only the first key is read, since at most the one key, the category asked for, is
		// present.
		List<Tenant> categoryTenants = categoryDictionary.get(categories.get(0));
		for (int j = 0; j < categoryTenants.size(); j++) {
			Tenant newTenant = new Tenant(categoryTenants.get(j));
			newTenant.mSortCategory = categories.get(0);

			categorySortedTenants.add(newTenant);
		}

		return categorySortedTenants;
	}
	
	/**
	 * Flattens the tenants into category groups: each tenant is copied once per category it lists,
	 * groups come in sorted category order, and within a group the name order of getTenants holds.
	 * Example: A with ["Shoes","Food"] and B with ["Food"] give A(Food), B(Food), A(Shoes).
	 */
	public static List<Tenant> getAllTenantsByCategory(String propertyId) {
		
		List<Tenant> allTenants = getTenants(propertyId);
		
		Dictionary<String, List<Tenant>> categoryDictionary = new Hashtable<String, List<Tenant>>();
		
		for (int i = 0; i < allTenants.size(); i++) {
			List<String> categories = allTenants.get(i).getCategories();	
			for (int j = 0; j < categories.size(); j++) {
				if (categoryDictionary.get(categories.get(j)) == null) {
					categoryDictionary.put(categories.get(j), new ArrayList<Tenant>());
				}
			
				categoryDictionary.get(categories.get(j)).add(allTenants.get(i));
			}
		}
		
		
		ArrayList<String> categories = Collections.list(categoryDictionary.keys());
		Collections.sort(categories);
		
		List<Tenant> categorySortedTenants = new ArrayList<Tenant>();
		
		for (int i = 0; i < categories.size(); i++) {
			List<Tenant> categoryTenants = categoryDictionary.get(categories.get(i));
			for (int j = 0; j < categoryTenants.size(); j++) {
				Tenant newTenant = new Tenant(categoryTenants.get(j));
				newTenant.mSortCategory = categories.get(i);

				categorySortedTenants.add(newTenant);
			}
		}

		return categorySortedTenants;
	}
	
	/**
	 * Matches only rows stored with mIsFood true; the JSON constructor never sets that flag, so it
	 * comes only from setIsFood.
	 */
	public static List<Tenant> getFoodTenants(String propertyId) {
		List<Tenant> tenantList = new ArrayList<Tenant>();
		
		try {
			DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
			Dao<Tenant, Integer> dao = dbHelper.getDao(Tenant.class);
			
			tenantList = dao.queryBuilder()
					.orderByRaw("mName COLLATE NOCASE")
					.where()
					.eq("mPropertyId", propertyId)
					.and()
					.eq("mIsFood", true)
					.query();
		} catch (SQLException e) {
			
		}
		
		return tenantList;
	}
	
	/**
	 * Matches names that contain the text anywhere through SQL LIKE, so % and _ in the text act as
	 * wildcards; results come in database order, unlike getTenants.
	 */
	public static List<Tenant> getTenantByName(String propertyId, CharSequence name) {
		List<Tenant> tenantList = new ArrayList<Tenant>();
		
		try {
			DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
			Dao<Tenant, Integer> dao = dbHelper.getDao(Tenant.class);
			
			QueryBuilder<Tenant, Integer> qb = dao.queryBuilder();
			
			// where() starts a fresh clause, so both conditions are chained on one
			qb.where().eq("mPropertyId", propertyId)
					.and().like("mName", "%" + name + "%");
			
			tenantList = qb.query();
			
		} catch (SQLException e) {
			
		}
		
		return tenantList;
	}
	
	/**
	 * Returns null when no row has the id; a database error becomes an unchecked RuntimeException
	 * with no message or cause.
	 */
	public static Tenant getTenantById(int id) {
		Tenant tenant;
		try {
			DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
			Dao<Tenant, Integer> dao = dbHelper.getDao(Tenant.class);
			tenant = dao.queryForId(id);
		} catch (SQLException e) {
			throw new RuntimeException();
		}
		
		return tenant;
	}
	
	/**
	 * Builds an in-memory cursor with one row per tenant; the category cell holds the parsed List
	 * object rather than text, the phone cell holds the formatted number, and sortCategory is null
	 * unless the tenants came from a category method.
	 */
	public static Cursor getCursor(List<Tenant> tenantList) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "name", "phone", "level", "category", "sortCategory" }, tenantList.size());
		for (int i = 0; i < tenantList.size(); i++) {
		   Tenant t = tenantList.get(i);
		   cursor.addRow(new Object[] { t.getId(), t.getName(), t.getPhoneNumber(), t.getMallLevel(), t.getCategories(), t.getSortCategory() });
		}
        
		return cursor;
	}
	
	@Override
	public Integer getId() {
		return _id;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Formats exactly ten characters, e.g. 5551234567 becomes (555) 123-4567; any other length is
	 * returned unchanged.
	 */
	public String getPhoneNumber() {
		return (mPhoneNumber.length() == 10 ? "(" + mPhoneNumber.substring(0,3) + ") " + mPhoneNumber.substring(3,6) + "-" + mPhoneNumber.substring(6,10) : mPhoneNumber);
	}

	public int getMallLevel() {
		return mMallLevel;
	}
	
	public String getSortCategory() {
		return mSortCategory;
	}
	
	/**
	 * Strips the JSON array syntax by text replacement rather than parsing, e.g. ["Food","Shoes"]
	 * becomes Food, Shoes; escaped characters inside names stay escaped.
	 */
	public String getCategoriesString() {
		String categories = mCategories.replace("\",\"", ", ");
		categories = categories.replace("[\"", "");
		categories = categories.replace("\"]", "");
		
		return categories;
	}

	public String getZone() {
		return mZone;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public String getDescription() {
		return null;
	}

	public String getOverrideUrl() {
		return mOverrideUrl;
	}

	public boolean isTheater() {
		return mIsTheater;
	}
	
	/**
	 * Lists this tenant's sales whose end date is later than the moment of the call; on a database
	 * error the empty list is returned.
	 */
	public List<Sale> getSales() {
		List<Sale> sales = new ArrayList<Sale>();
		
		try {
			DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
			Dao<Sale, Integer> dao = dbHelper.getDao(Sale.class);
			
			sales = dao.queryBuilder().where().eq("mTenantId", _id).and().gt("mEndDate", new java.util.Date()).query();
		} catch (SQLException e) {
			
		}
		
		return sales;
	}
	
	/**
	 * Applies the same filter as getSales to events.
	 */
	public List<Event> getEvents() {
		List<Event> events = new ArrayList<Event>();
		
		try {
			DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
			Dao<Event, Integer> dao = dbHelper.getDao(Event.class);
			
			events = dao.queryBuilder().where().eq("mTenantId", _id).and().gt("mEndDate", new java.util.Date()).query();
		} catch (SQLException e) {
			
		}
		
		return events;
	}

	/**
	 * Orders by name with case-sensitive String comparison, unlike the case-insensitive order of
	 * the queries, so sorting a queried list can move lowercase names after uppercase ones.
	 */
	public int compareTo(Tenant o) {
		return this.mName.compareTo(o.mName);
	}

	public void setIsFood(boolean isFood) {
		this.mIsFood = isFood;
	}

	/**
	 * Maps zone letters a to f, in either case, to a fixed ARGB pair, the first for the foreground
	 * and the second for the background; any other zone gives an opaque black foreground and a
	 * fully transparent background.
	 */
	public int getZoneColor(boolean foreground) {
		return (mZone.toLowerCase().equals("a") ? foreground ? 0xFFFB9A18 : 0xFFFDD8BB : 
				(mZone.toLowerCase().equals("b") ? foreground ? 0xFF119B43 : 0xFFBDDAC6 : 
					(mZone.toLowerCase().equals("c")  ? foreground ? 0xFF0073A2 : 0xFFC1D7E4 :
						(mZone.toLowerCase().equals("d")  ? foreground ? 0xFF8B3F97 : 0xFFD4B7D6 :
							(mZone.toLowerCase().equals("e")  ? foreground ? 0xFFE61E21 : 0xFFF8C0CB :
								(mZone.toLowerCase().equals("f")  ? foreground ? 0xFFC0BD30 : 0xFFF1F0A0 :
										 foreground ? 0xFF000000 : 0x00000000))))));
		
	}
	
	/**
	 * Uses the same letters as getZoneColor; any other zone gets the gray image.
	 */
	public int getZoneResource() {
		return (mZone.toLowerCase().equals("a") ? R.drawable.zone_a_img : 
			(mZone.toLowerCase().equals("b") ? R.drawable.zone_b_img : 
				(mZone.toLowerCase().equals("c")  ? R.drawable.zone_c_img :
					(mZone.toLowerCase().equals("d")  ? R.drawable.zone_d_img :
						(mZone.toLowerCase().equals("e")  ? R.drawable.zone_e_img :
							(mZone.toLowerCase().equals("f")  ? R.drawable.zone_f_img : R.drawable.zone_gray_img))))));
	}
	
	public String getMapButtonText() {
		String buttonText = "";
		
		
		// Joins whichever zone and floor parts are present, e.g. zone B on level 2 gives "Zone B,
		// Floor 2" and an empty zone on level 3 gives "Floor 3"; a negative level, or an empty
		// zone on level 0, leaves the text empty.
		if (mZone.length() > 0 && mMallLevel > 0) buttonText = "Zone " + mZone + ", Floor " + mMallLevel;
		else if (mZone.length() > 0 && mMallLevel == 0) buttonText = "Zone " + mZone; 
		else if (mZone.length() == 0 && mMallLevel > 0) buttonText = "Floor " + mMallLevel; 
		
		
		return buttonText;
		
	}
}
