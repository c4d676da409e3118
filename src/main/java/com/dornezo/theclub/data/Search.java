/*
 * Collects the tenant, sale and event matches for a text search within one property and exposes
 * them as one flat sequence. searchProperty fills the three lists, and the set methods append
 * rather than replace. Positions run through tenants first, then sales, then events. get, getType
 * and both cursors all follow that order, so a cursor row index can be passed directly to get or
 * getType.
 */
package com.dornezo.theclub.data;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.dornezo.theclub.TheClubApplication;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Search {

	private List<Sale> saleList = new ArrayList<Sale>();
	private List<Event> eventList = new ArrayList<Event>();
	private List<Tenant> tenantList = new ArrayList<Tenant>();

	public Search() {

	}

	/**
	 * Copies the given lists into this search's own lists; none may be null.
	 */
	public Search(List<Sale> sales, List<Event> events, List<Tenant> tenants) {

		saleList.addAll(sales);
		eventList.addAll(events);
		tenantList.addAll(tenants);

	}

	/**
	 * Finds tenants whose name contains the text first. When there are any, the current sales and
	 * events of each such tenant are added, followed by those whose short description contains the
	 * text; with no tenant match only the description search runs. Sales and events must end today
	 * or later. An SQL error ends the search and returns what was gathered so far.
	 */
	public static Search searchProperty(String propertyId, CharSequence name) {
		Search search = new Search();
		@SuppressWarnings("unused") List<Integer> searchTenantList = new ArrayList<Integer>();

		try {
			Dao<Tenant, String> tenantDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Tenant.class);
			search.setTenants(tenantDao.queryBuilder().where().eq("mPropertyId", propertyId).and().like("mName",
					"%" + name + "%").query());
			Date todaysDate = new Date();
			Dao<Sale, String> saleDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Sale.class);
			if (search.getTenants().size() > 0) {

				for (Tenant t : search.getTenants()) {
					int tenantId = t.getId();
					search.setSales(saleDao.queryBuilder().where().eq("mPropertyId", propertyId).and()
							.eq("mTenantId", tenantId).and().ge("mEndDate", todaysDate).query());
				}

				search.setSales(saleDao.queryBuilder().where().eq("mPropertyId", propertyId).and()
						.like("mShortDescription", "%" + name + "%").and().ge("mEndDate", todaysDate).query());

			} else {
				search.setSales(saleDao.queryBuilder().where().eq("mPropertyId", propertyId).and()
						.like("mShortDescription", "%" + name + "%").and().ge("mEndDate", todaysDate).query());
			}

			Dao<Event, String> eventDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Event.class);
			if (search.getTenants().size() > 0) {

				for (Tenant t : search.getTenants()) {
					int tenantId = t.getId();
					search.setEvents(eventDao.queryBuilder().where().eq("mPropertyId", propertyId).and()
							.eq("mTenantId", tenantId).and().ge("mEndDate", todaysDate).query());
				}

				search.setEvents(eventDao.queryBuilder().where().eq("mPropertyId", propertyId).and()
						.like("mShortDescription", "%" + name + "%").and().ge("mEndDate", todaysDate).query());

			} else {
				search.setEvents(eventDao.queryBuilder().where().eq("mPropertyId", propertyId).and()
						.like("mShortDescription", "%" + name + "%").and().ge("mEndDate", todaysDate).query());
			}
		} catch (SQLException e) {
		}

		return search;
	}

	private List<Tenant> getTenants() {
		return tenantList;
	}

	private void setTenants(List<Tenant> tenants) {
		tenantList.addAll(tenants);
	}

	/**
	 * Builds the same rows as the instance getCursor: the _id plus the simple class name as type,
	 * with tenants, then sales, then events.
	 */
	public static Cursor getCursor(Search search) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "type" }, search.size());

		for (Tenant tenant : search.getTenants()) {
			cursor.addRow(new Object[] { tenant.getId(), Tenant.class.getSimpleName() });
		}
		for (Sale sale : search.getSales()) {
			cursor.addRow(new Object[] { sale.getId(), Sale.class.getSimpleName() });
		}
		for (Event event : search.getEvents()) {
			cursor.addRow(new Object[] { event.getId(), Event.class.getSimpleName() });
		}

		return cursor;
	}

	private int size() {
		return saleList.size() + eventList.size() + tenantList.size();
	}

	private List<Sale> getSales() {
		return saleList;
	}

	private void setSales(List<Sale> sales) {

		saleList.addAll(sales);
	}

	private List<Event> getEvents() {
		return eventList;
	}

	private void setEvents(List<Event> events) {
		eventList.addAll(events);

	}

	/**
	 * Maps a flat position into one of the three lists. Example with 2 tenants, 3 sales and 1
	 * event: position 1 is tenant 1, position 4 is sale 2 (4 - 2), and position 5 is event 0 (5 -
	 * 3 - 2). A negative or too large position gives null.
	 */
	public Object get(int position) {
		Object o = null;
		try {
			if (position < tenantList.size()) {
				o = tenantList.get(position);
			} else if (position < (saleList.size() + tenantList.size())) {

				o = saleList.get(position - tenantList.size());
			} else if (position < (saleList.size() + eventList.size() + tenantList.size())) {
				o = eventList.get((position - saleList.size()) - (tenantList.size()));
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Uses the same boundaries as get; a position past the end gives the empty string.
	 */
	public String getType(int position) {
		return (position < tenantList.size() ? Tenant.class.getSimpleName()
				: (position < (saleList.size() + tenantList.size())) ? Sale.class.getSimpleName()
						: (position < (saleList.size() + eventList.size() + tenantList.size())) ? Event.class
								.getSimpleName() : "");
	}

	public Cursor getCursor() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "type" }, this.size());

		for (Tenant tenant : this.getTenants()) {
			cursor.addRow(new Object[] { tenant.getId(), Tenant.class.getSimpleName() });
		}
		for (Sale sale : this.getSales()) {
			cursor.addRow(new Object[] { sale.getId(), Sale.class.getSimpleName() });
		}
		for (Event event : this.getEvents()) {
			cursor.addRow(new Object[] { event.getId(), Event.class.getSimpleName() });
		}

		return cursor;
	}
}
