/*
 * Opens the ORMLite-backed SQLite database and creates one table each for Venue, Tenant, Movie,
 * Sale, Event and DynamicHomeButton. On any version change it drops all six tables and rebuilds
 * them empty, so stored rows do not survive an upgrade. getDao keeps one DAO per entity class for
 * the helper's lifetime. The two static helpers work on lists: one turns objects into a one-column
 * _id cursor, and the other writes objects through a given DAO as a batch.
 */
package com.dornezo.theclub.data.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dornezo.theclub.data.DynamicHomeButton;
import com.dornezo.theclub.data.Event;
import com.dornezo.theclub.data.Movie;
import com.dornezo.theclub.data.Sale;
import com.dornezo.theclub.data.Tenant;
import com.dornezo.theclub.data.Venue;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "ggpDatabase";
	/**
	 * When this number differs from the version stored on the device, onUpgrade runs and wipes
	 * every table.
	 */
	private static final int DATABASE_VERSION = 40;
	
	/**
	 * Filled lazily by getDao and keyed by entity class, so each entity's DAO is built at most
	 * once per helper.
	 */
	private Hashtable<Class, Dao> daoDictionary = new Hashtable<Class, Dao>();

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Builds a cursor with one row per list element, in list order, holding only the element's id
	 * in the _id column; for example, three objects give three rows, and an empty list gives an
	 * empty cursor.
	 */
	public static Cursor getGenericCursor(List<? extends GenericCursor> genericObjects)
	{
		MatrixCursor cursor = new MatrixCursor(new String[] {BaseColumns._ID}, genericObjects.size());
		for (int i = 0; i < genericObjects.size(); i++)
		{
			cursor.addRow(new Object[] {genericObjects.get(i).getId()});
		}
		return cursor;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Venue.class);
			TableUtils.createTable(connectionSource, Tenant.class);
			TableUtils.createTable(connectionSource, Movie.class);
			TableUtils.createTable(connectionSource, Sale.class);
			TableUtils.createTable(connectionSource, Event.class);
			TableUtils.createTable(connectionSource, DynamicHomeButton.class);
		} catch (SQLException e) {
		}
	}
	
	
	/**
	 * Every createOrUpdate runs inside one callBatchTasks call, so ORMLite can treat the whole
	 * list as a single batch rather than as separate writes; an empty list writes nothing.
	 */
	public static void createOrUpdateRecords(final Dao d, final List<? extends Object> objectList) {
		try {
			  d.callBatchTasks(new Callable<Object>() {  
	            public Object call() throws Exception {  
	            	
	            	for(Object o:objectList)
	            		d.createOrUpdate(o);  
	                return null;  
	            }  
		        });  
		} catch (Exception e) {
		}  
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors from tables that do not exist, so the drop works even
			// if an earlier create failed.
			TableUtils.dropTable(connectionSource, Venue.class, true);
			TableUtils.dropTable(connectionSource, Tenant.class, true);
			TableUtils.dropTable(connectionSource, Movie.class, true);
			TableUtils.dropTable(connectionSource, Sale.class, true);
			TableUtils.dropTable(connectionSource, Event.class, true);
			TableUtils.dropTable(connectionSource, DynamicHomeButton.class, true);
		} catch (SQLException e) {
		}
		// Recreating after the drops leaves the same six tables, now empty, whatever oldVersion
		// and newVersion are.
		onCreate(database, connectionSource);
	}

	//Caches one DAO per entity class
	 @Override
	 public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		    if (!daoDictionary.containsKey(clazz))
		      daoDictionary.put(clazz, DaoManager.createDao(getConnectionSource(), clazz));

		    // The unchecked cast hands the cached DAO back as whatever DAO type the caller
		    // expects.
		    return (D) daoDictionary.get(clazz);
		  }
}
