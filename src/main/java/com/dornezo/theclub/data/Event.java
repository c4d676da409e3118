/*
 * Stores event promotions in a local database through ORMLite and builds them from server JSON.
 * The JSON constructor fills an Event, and updatePromo writes changes back to the row with the
 * same _id key. The static queries read rows for one property whose end date is not yet past,
 * optionally narrowed to one tenant or to rows flagged new. The new flag is kept in mNewEvent as
 * the text "true" or "false": setNewPromoStatus writes it, and isNewPromo and checkForNewEvents
 * read it. Database errors are swallowed, so callers get null or false rather than an exception.
 */
package com.dornezo.theclub.data;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Event extends Promo {

  @DatabaseField
  public String mContact;

  @DatabaseField
  public String mShortDescription;

  @DatabaseField
  public String mLongDescription;

  @DatabaseField
  public String mSponsor;

  /**
   * Kept as text rather than a boolean. checkForNewEvents matches the exact literal "true", so a
   * spelling such as "TRUE" reads as new in isNewPromo but is not counted there.
   */
  @DatabaseField
  public String mNewEvent;

  @DatabaseField
  public String mTimes;

  @DatabaseField
  public Date mStartDate;

  /**
   * Every query keeps only rows whose end date is at or after the moment of the call.
   */
  @DatabaseField
  public Date mEndDate;

  /**
   * Primary key, filled from the JSON event_id; queryForId and update both locate the row by it.
   */
  @DatabaseField(id = true)
  public String _id;

  @DatabaseField
  public String mImageUrl;

  @DatabaseField
  public String mLocation;

  @DatabaseField
  public String mPropertyId;

  /**
   * The tenant-name sort treats a value of 0 as having no tenant.
   */
  @DatabaseField
  public int mTenantId;

  public Event() {
  }

  public static Event getEventById(String id) {
    Event event = null;

    try {
      DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
      Dao dao = dbHelper.getDao(Event.class);
      // Returns null both when no row has this id and when the query throws SQLException.
      event = (Event) dao.queryForId(id);
    } catch (SQLException ex) {
    }

    return event;
  }

  public static List<Event> getEvents(String propertyId) {
    List<Event> eventList = null;

    try {
      // Compared against the current instant including the time of day, so an end date earlier
      // than now is excluded even when it falls on the same day.
      Date todaysDate = new Date();
      DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
      Dao dao = dbHelper.getDao(Event.class);
      QueryBuilder<Event, String> qb = dao.queryBuilder();
      eventList = qb.where().eq("mPropertyId", propertyId).and().ge("mEndDate", todaysDate).query();
    } catch (SQLException ex) {
    }

    // Sort the events by tenant name.
    if (eventList != null) {
      // Each comparison looks up both tenants. An event with tenant id 0, or whose lookup returns
      // null, compares with an empty name, which sorts ahead of every non-empty name.
      Collections.sort(eventList, new Comparator<Event>() {
        @Override
        public int compare(Event e1, Event e2) {
          String e1Name = "";
          String e2Name = "";

          if (e1.getTenantId() != 0) {
            Tenant t1 = Tenant.getTenantById(e1.getTenantId());
            if (t1 != null)
              e1Name = t1.getName();
          }

          if (e2.getTenantId() != 0) {
            Tenant t2 = Tenant.getTenantById(e2.getTenantId());
            if (t2 != null)
              e2Name = t2.getName();
          }

          // compareTo is case-sensitive, so for example "Zara" sorts before "apple".
          return e1Name.compareTo(e2Name);
        }
      });
    }

    return eventList;
  }

  public static List<Event> getEvents(String propertyId, int tenantId) {
    List<Event> eventList = null;

    try {
      Date todaysDate = new Date();
      DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
      Dao dao = dbHelper.getDao(Event.class);
      QueryBuilder<Event, String> qb = dao.queryBuilder();
      // Same filter as getEvents(String) plus an exact tenant match. The result stays in database
      // order, with no name sort.
      eventList = qb.where().eq("mPropertyId", propertyId).and().eq("mTenantId", tenantId).and()
          .ge("mEndDate", todaysDate).query();
    } catch (SQLException ex) {
    }

    return eventList;
  }

  public static Cursor getCursor(List<Promo> promoList) {
    // Builds a one-column cursor whose rows are the event ids in list order, with the list size as
    // the capacity hint. Every element must be an Event, or the cast throws ClassCastException.
    MatrixCursor mc = new MatrixCursor(new String[] { "_id" }, promoList.size());

    for (int i = 0; i < promoList.size(); i++) {
      Object[] row = new Object[1];
      row[0] = ((Event) promoList.get(i)).getId();
      mc.addRow(row);
    }
    return mc;
  }

  public static boolean checkForNewEvents(String pId) {
    List<Event> eventList = null;

    try {
      Date todaysDate = new Date();
      DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
      Dao dao = dbHelper.getDao(Event.class);
      QueryBuilder<Event, String> qb = dao.queryBuilder();
      // Matches only rows whose flag text is exactly "true", as written by
      // setNewPromoStatus(true). A null list after SQLException makes the method return false.
      eventList = qb.where().eq("mPropertyId", pId).and().ge("mEndDate", todaysDate).and()
          .eq("mNewEvent", "true").query();
    } catch (SQLException ex) {
    }

    if (eventList != null && eventList.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    Event event = (Event) o;

    // Compares every persisted field except mNewEvent, so changing the new-status flag leaves two
    // copies of an event equal.
    if (!_id.equals(event._id))
      return false;

    if (!mContact.equals(event.mContact))
      return false;

    if (!mEndDate.equals(event.mEndDate))
      return false;

    if (!mImageUrl.equals(event.mImageUrl))
      return false;

    if (!mLocation.equals(event.mLocation))
      return false;

    if (!mLongDescription.equals(event.mLongDescription))
      return false;

    if (!mPropertyId.equals(event.mPropertyId))
      return false;

    if (!mShortDescription.equals(event.mShortDescription))
      return false;

    if (!mSponsor.equals(event.mSponsor))
      return false;

    if (!mStartDate.equals(event.mStartDate))
      return false;

    if (mTenantId != event.mTenantId)
      return false;

    return mTimes.equals(event.mTimes);

  }

  @Override
  public int hashCode() {
    // Folds the same fields as equals with the multiplier 31, so equal events always get equal
    // hash codes.
    int result = _id.hashCode();
    result = 31 * result + mContact.hashCode();
    result = 31 * result + mEndDate.hashCode();
    result = 31 * result + mImageUrl.hashCode();
    result = 31 * result + mLocation.hashCode();
    result = 31 * result + mLongDescription.hashCode();
    result = 31 * result + mPropertyId.hashCode();
    result = 31 * result + mShortDescription.hashCode();
    result = 31 * result + mSponsor.hashCode();
    result = 31 * result + mStartDate.hashCode();
    result = 31 * result + mTenantId;
    result = 31 * result + mTimes.hashCode();
    return result;
  }

  /**
   * Keys are read in order. A missing key, or a date that PROMO_DATE_FORMAT cannot parse, stops
   * parsing at that point and leaves the later fields at their defaults. mNewEvent is never set
   * here, so isNewPromo starts out false.
   */
  public Event(JSONObject event) {
    try {
      this._id = event.getString("event_id");
      this.mContact = event.getString("contact");
      this.mEndDate = PROMO_DATE_FORMAT.parse(event.getString("end_date"));
      this.mImageUrl = event.getString("image");
      this.mLocation = event.getString("location");
      this.mLongDescription = event.getString("long_desc");
      this.mPropertyId = event.getString("property_id");
      this.mShortDescription = event.getString("short_desc");
      this.mSponsor = event.getString("sponsor");
      this.mStartDate = PROMO_DATE_FORMAT.parse(event.getString("start_date"));
      this.mTenantId = event.getInt("tenant_id");
      this.mTimes = event.getString("times");
    } catch (JSONException e) {
    } catch (ParseException e) {
    }
  }

  public String getContact() {
    return mContact;
  }

  @Override
  public String getShortDescription() {
    return mShortDescription;
  }

  @Override
  public String getLongDescription() {
    return mLongDescription;
  }

  @Override
  public Date getStartDate() {
    return mStartDate;
  }

  @Override
  public Date getEndDate() {
    return mEndDate;
  }

  @Override
  public String getId() {
    return _id;
  }

  @Override
  public String getImageUrl() {
    return mImageUrl;
  }

  @Override
  public String getLocation() {
    return mLocation;
  }

  @Override
  public String getPropertyId() {
    return mPropertyId;
  }

  @Override
  public int getTenantId() {
    return mTenantId;
  }

  @Override
  public boolean isNewPromo() {
    // Boolean.valueOf returns true only for "true", ignoring case, so a null flag reads as false.
    return Boolean.valueOf(mNewEvent);
  }

  @Override
  public void setNewPromoStatus(boolean newPromo) {
    mNewEvent = String.valueOf(newPromo);
  }

  @Override
  public void updatePromo() {
    try {
      DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
      Dao eventDao = dbHelper.getDao(Event.class);
      // Updates the row that has this _id. It does not insert a row that was never stored, and
      // SQLException is ignored.
      eventDao.update(this);
    } catch (SQLException ex) {
    }
  }

  public String getSponsor() {
    return mSponsor;
  }

  public String getIsNewEvent() {
    return mNewEvent;
  }

  public String getTimes() {
    return mTimes;
  }
}
