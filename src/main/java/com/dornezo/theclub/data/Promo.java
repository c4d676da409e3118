/*
 * Models the two kinds of promotion, sales and events, and provides static queries that read them
 * from the ORMLite database held by the application singleton. Each typed query picks a DAO from a
 * case-insensitive promoType of "event" or "sale". It filters on property id, and the date queries
 * also filter on an end date that is not before now, then returns the rows as Promo. Subclasses
 * supply the stored fields through the abstract getters, and updatePromo writes a changed instance
 * back. The list queries swallow SQL errors and return whatever they gathered, while getPromoById
 * rethrows them unchecked.
 */
package com.dornezo.theclub.data;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.util.DatabaseHelper;
import com.dornezo.theclub.data.util.GenericCursor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@SuppressWarnings("unchecked")
public abstract  class Promo implements GenericCursor {

	/**
	 * Parses the plain yyyy-MM-dd dates in promotion JSON; subclasses such as Sale use this one
	 * shared instance for every parse.
	 */
	public static final SimpleDateFormat PROMO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Picks one promo at random. With favorites, one favorite tenant key is drawn first and only
	 * that tenant's sales and events are pooled; otherwise the whole property's are. Sales go in
	 * before events, then one entry is drawn uniformly, and an empty pool gives null. Example: if
	 * the key array is [4, 9] and nextInt(2) returns 1, only tenant 9's promos are pooled.
	 */
	public static Promo getRandomPromo(String propertyId, HashMap<Integer, String> favorites) {

		List<Event> eventsList;
		List<Sale> salesList;
		List<Promo> promoList = new ArrayList<>();
		Random r = new Random();
		if (favorites.size() > 0) {

			Integer[] tenantIds = new Integer[favorites.size()];

			// toArray fills the presized array, which has exactly one slot per favorite.
			tenantIds = favorites.keySet().toArray(tenantIds);

			Integer tenantId = tenantIds[r.nextInt(favorites.size())];

			eventsList = Event.getEvents(propertyId, tenantId);
			salesList = Sale.getSales(propertyId, tenantId);

		} else {

			eventsList = Event.getEvents(propertyId);
			salesList = Sale.getSales(propertyId);

		}

		// Sale.getSales returns null when its query fails, hence the null checks before copying.
		if (salesList != null)
			for (Sale s : salesList)
				promoList.add(s);

		if (eventsList != null)
			for (Promo p : eventsList)
				promoList.add(p);

		return (promoList != null && promoList.size() > 0 ? promoList.get(r.nextInt(promoList.size())) : null);

	}

	/**
	 * For "event", finds the property's tenants whose name contains the text and gathers every
	 * event of each; for "sale", matches the text against the sale's short description instead.
	 * The text is wrapped in % so LIKE matches it anywhere. Any other type gives an empty list,
	 * and an SQL error gives what was gathered before it.
	 */
	public static List<Promo> getPromoByTenantName(String propertyId, CharSequence name, String promoType) {

		List<Promo> promoList = new ArrayList<>();

		try {
			if (promoType.toLowerCase().equals("event")) {

				Dao<Tenant, String> tenantDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(
						Tenant.class);
				for (Tenant t : tenantDao.queryBuilder().where().eq("mPropertyId", propertyId).and().like("mName",
						"%" + name + "%").query()) {
					promoList.addAll(t.getEvents());
				}
			} else if (promoType.toLowerCase().equals("sale")) {
				Dao<Sale, String> saleDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Sale.class);
				promoList.addAll(saleDao.queryBuilder().where().eq("mPropertyId", propertyId).and().like(
						"mShortDescription", "%" + name + "%").query());
			}
		} catch (SQLException e) {
		}
		return promoList;
	}

	/**
	 * Loads one sale or event by its numeric id, and an id with no row gives null. An unknown
	 * promoType leaves dao null; the NullPointerException from queryForId is caught, so null is
	 * returned. SQL errors become an unchecked RuntimeException.
	 */
	public static Promo getPromoById(int id, String promoType) {
		Promo promo = null;

		try {
			DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
			Dao dao = null;
			if (promoType.toLowerCase().equals("sale"))
				dao = dbHelper.getDao(Sale.class);
			else if (promoType.toLowerCase().equals("event"))
				dao = dbHelper.getDao(Event.class);
			promo = (Promo) dao.queryForId(id);
		} catch (SQLException e) {
			throw new RuntimeException();
		} catch (NullPointerException e) {

		}
		return promo;
	}

	/**
	 * Sorts ascending by start date; a promo without a start date comes first.
	 */
	public static List<Promo> getPromoByStartDate(String propertyId, String promoType) {

		List<Promo> promoList = new ArrayList<>();

		try {
			if (promoType.toLowerCase().equals("event")) {

				Dao<Event, String> eventDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Event.class);
				// Only promos whose end date is today or later are loaded; SelectArg binds the
				// values as query arguments rather than text in the SQL.
				promoList.addAll(eventDao.queryBuilder().where().eq("mPropertyId", new SelectArg(propertyId)).and().ge("mEndDate", new SelectArg(new Date())).query());

				Collections.sort(promoList, new Comparator<Promo>() {
					@Override
					public int compare(Promo promo, Promo promo2) {
						// The casts hold because the list only contains rows from the event DAO.
						@SuppressWarnings("rawtypes")
						Comparable e1 = ((Event) promo).getStartDate();
						@SuppressWarnings("rawtypes")
						Comparable e2 = ((Event) promo2).getStartDate();
						return e1 == null ? (e2 == null ? 0 : -1) : e2 == null ? 1 : e1.compareTo(e2);
					}
				});

			} else if (promoType.toLowerCase().equals("sale")) {
				Dao<Sale, String> saleDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Sale.class);
				promoList.addAll(saleDao.queryBuilder().where().eq("mPropertyId", new SelectArg(propertyId)).and().ge("mEndDate", new SelectArg(new Date())).query());

				Collections.sort(promoList, new Comparator<Promo>() {
					@Override
					public int compare(Promo promo, Promo promo2) {
						@SuppressWarnings("rawtypes")
						Comparable s1 = ((Sale) promo).getStartDate();
						@SuppressWarnings("rawtypes")
						Comparable s2 = ((Sale) promo2).getStartDate();
						return s1 == null ? (s2 == null ? 0 : -1) : s2 == null ? 1 : s1.compareTo(s2);
					}
				});
			}
		} catch (SQLException e) {
		}
		return promoList;
	}

	/**
	 * Uses the same filter as getPromoByStartDate but orders by end date ascending, so the promo
	 * ending soonest comes first.
	 */
	public static List<Promo> getPromoByEndDate(String propertyId, String promoType) {

		List<Promo> promoList = new ArrayList<>();

		try {
			if (promoType.toLowerCase().equals("event")) {

				Dao<Event, String> eventDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Event.class);
				promoList.addAll(eventDao.queryBuilder().where().eq("mPropertyId", new SelectArg(propertyId)).and().ge("mEndDate", new SelectArg(new Date())).query());

				Collections.sort(promoList, new Comparator<Promo>() {
					@Override
					public int compare(Promo promo, Promo promo2) {
						@SuppressWarnings("rawtypes")
						Comparable e1 = ((Event) promo).getEndDate();
						@SuppressWarnings("rawtypes")
						Comparable e2 = ((Event) promo2).getEndDate();
						return e1.compareTo(e2);
					}
				});

			} else if (promoType.toLowerCase().equals("sale")) {
				Dao<Sale, String> saleDao = TheClubApplication.getInstance().getDatabaseHelper().getDao(Sale.class);
				promoList.addAll(saleDao.queryBuilder().where().eq("mPropertyId", new SelectArg(propertyId)).and().ge("mEndDate", new SelectArg(new Date())).query());

				Collections.sort(promoList, new Comparator<Promo>() {
					@Override
					public int compare(Promo promo, Promo promo2) {
						@SuppressWarnings("rawtypes")
						Comparable s1 = ((Sale) promo).getEndDate();
						@SuppressWarnings("rawtypes")
						Comparable s2 = ((Sale) promo2).getEndDate();
						return s1.compareTo(s2);
					}
				});
			}
		} catch (SQLException e) {
		}
		return promoList;
	}

	public abstract String getPropertyId();

	public abstract void updatePromo();

	public abstract int getTenantId();

	public abstract String getShortDescription();

	public abstract String getLongDescription();

	public abstract String getLocation();

	@Override
	public abstract String getId();

	public abstract Date getStartDate();

	public abstract Date getEndDate();

	public abstract String getImageUrl();

	/**
	 * Sale keeps this flag as the text "true" or "false".
	 */
	public abstract void setNewPromoStatus(boolean isNew);

	public abstract boolean isNewPromo();

}
