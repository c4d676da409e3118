/*
 * Models a mall property stored with ORMLite and filled in two steps: the JSON constructor sets
 * the address and location fields, and addDetail later adds links, hours, phone and map data and
 * stamps the update time. Static methods read venues through the application's database helper.
 * Instance methods pass the venue id as the property id when asking Sale, Event, Movie and Tenant
 * for related rows. Equality and hashing cover only the fields the constructor sets.
 */
package com.dornezo.theclub.data;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.util.DatabaseHelper;
import com.dornezo.theclub.data.util.GenericCursor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Venue implements GenericCursor {

    /**
     * Holds the JSON "property_id"; Tenant rows refer back to it through mPropertyId, and the
     * related lookups pass it as their key.
     */
    @DatabaseField(id = true)
    private String _id;
    @DatabaseField
    private String mAddress;
    @DatabaseField
    private String mCity;
    @DatabaseField
    private String mCountry;
    @DatabaseField
    private Double mLatitude;
    @DatabaseField
    private Double mLongitude;
    @DatabaseField
    private String mName;
    @DatabaseField
    private String mState;
    @DatabaseField
    private String mZip;
    @DatabaseField
    private String mYesterdaysWinner;
    @DatabaseField
    private String mMapUrl;
    @DatabaseField
    private String mGameImageUrl;
    @DatabaseField
    private String mVenueId;
    @DatabaseField
    private String mPhoneNumber;
    /**
     * JSON object text that maps each day to its hours; getHours parses it on every call.
     */
    @DatabaseField
    private String mHours;
    @DatabaseField
    private String mMallId;
    @DatabaseField
    private String mFacebookId;
    @DatabaseField
    private String mFoursquareUrl;
    @DatabaseField
    private String mTwitterUrl;
    @DatabaseField
    private String mFacebookUrl;
    @DatabaseField
    private boolean mNewSales;
    @DatabaseField
    private boolean mNewEvents;
    /**
     * Set to the time of the last addDetail call that read every key, and null until then.
     */
    @DatabaseField
    private Date mLastUpdate;

    public Venue() {

    }

    /**
     * Stops at the first missing or mistyped key and swallows the error, so fields from that key
     * on stay null; the detail fields stay null until addDetail runs.
     */
    public Venue(JSONObject venueJson) {
        try {
            _id = venueJson.getString("property_id");
            mAddress = venueJson.getString("address1");
            mCity = venueJson.getString("city");
            mCountry = venueJson.getString("country");
            mLatitude = venueJson.getDouble("latitude");
            mLongitude = venueJson.getDouble("longitude");
            mName = venueJson.getString("name");
            mState = venueJson.getString("state");
            mZip = venueJson.getString("zip");

        } catch (JSONException ignored) {
        }
    }

    /**
     * Returns null without querying when the id is null, when no row has the id, or when the query
     * fails.
     */
    public static Venue getVenue(String propertyId) {
        Venue venue;

        if (propertyId == null) venue = null;
        else {

            try {
                DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
                Dao<Venue, String> dao = dbHelper.getDao(Venue.class);
                venue = dao.queryForId(propertyId);
            } catch (SQLException e) {
                venue = null;
            }
        }

        return venue;
    }

    /**
     * Builds a cursor with one row per stored venue, holding only its id; the second constructor
     * argument is the initial row capacity.
     */
    public static Cursor getCursor() {
        List<Venue> venues = getAllVenues();
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"}, venues.size());
        for (int i = 0; i < venues.size(); i++) {
            cursor.addRow(new Object[]{venues.get(i).getId()});
        }

        return cursor;
    }

    public static List<Venue> getAllVenues() {
        List<Venue> venueList = new ArrayList<Venue>();

        try {
            DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
            Dao<Venue, String> dao = dbHelper.getDao(Venue.class);

            // On a database error the empty list created above is kept.
            venueList = dao.queryForAll();
        } catch (SQLException ignored) {
        }

        return venueList;
    }

    @Override
    public String getId() {
        return _id;
    }

    /**
     * Matches names containing the constraint anywhere through SQL LIKE; a null constraint becomes
     * the text "null" in the pattern, and errors yield an empty list.
     */
    public static List<Venue> getVenuesByName(CharSequence constraint) {
        List<Venue> venueList = new ArrayList<Venue>();

        try {
            DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
            Dao<Venue, String> dao = dbHelper.getDao(Venue.class);

            venueList = dao.queryBuilder().where().like("mName", "%" + constraint + "%").query();
        } catch (SQLException ignored) {
        }

        return venueList;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCountry() {
        return mCountry;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public String getName() {
        return mName;
    }


    public String getFacebookId() {
        return mFacebookId;
    }

    public String getFacebookUrl() {
        return mFacebookUrl;
    }

    public String getFoursquareUrl() {
        return mFoursquareUrl;
    }

    /**
     * Returns null when no hours were stored; otherwise it returns one DayHours per key of the
     * JSON object, and malformed text yields an empty or partial list.
     */
    public List<DayHours> getHours() {
        List<DayHours> hoursList;

        if (mHours == null) {
            hoursList = null;
        } else {

            hoursList = new ArrayList<DayHours>();

            try {
                JSONObject hoursJ = new JSONObject(mHours);
                Iterator<?> iterator = hoursJ.keys();
                while (iterator.hasNext()) {
                    String day = (String) iterator.next();
                    DayHours dayHours = new DayHours(day, hoursJ.getString(day));
                    hoursList.add(dayHours);
                }
            } catch (JSONException ignored) {
            }

        }

        return hoursList;
    }

    public Date getLastUpdate() {
        return mLastUpdate;
    }


    public String getMapUrl() {
        return mMapUrl;
    }


    /**
     * Formats exactly ten characters, e.g. 5551234567 becomes (555) 123-4567; null and other
     * lengths are returned unchanged.
     */
    public String getPhoneNumber() {
        return (mPhoneNumber != null && mPhoneNumber.length() == 10 ? "(" + mPhoneNumber.substring(0, 3) + ") " + mPhoneNumber.substring(3, 6) + "-" + mPhoneNumber.substring(6, 10) : mPhoneNumber);
    }

    public String getTwitterUrl() {
        return mTwitterUrl;
    }

    public String getVenueId() {
        return mVenueId;
    }

    public String getMallId() {
        return mMallId;
    }


    public String getYesterdaysWinner() {
        return mYesterdaysWinner;
    }

    public String getZip() {
        return mZip;
    }

    /**
     * String concatenation turns a missing city or state into the text "null".
     */
    public String getFormattedCityState() {
        return getCity() + ", " + getState();
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    /**
     * Runs its check on every call, keyed by this venue's id as the property id.
     */
    public boolean areNewSales() {
        return Sale.checkForNewSales(getId());
    }

    public boolean areNewEvents() {
        return Event.checkForNewEvents(getId());
    }

    public List<Event> getEvents() {
        return Event.getEvents(this.getId());
    }

    public List<Movie> getMovies() {
        return Movie.getMovies(this.getId());
    }

    public List<Sale> getSales() {
        return Sale.getSales(this.getId());
    }

    public String getGameImageUrl() {
        return mGameImageUrl;

    }

    /**
     * Runs the theater query on every call; true only when some tenant of this property is flagged
     * as a theater.
     */
    public boolean hasMovieTheater() {
        return getMovieTheater() != null;
    }

    /**
     * Returns the first tenant of this property flagged as a theater, or null when there is none
     * or the query fails.
     */
    public Tenant getMovieTheater() {
        Tenant tenant = null;

        try {
            DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
            Dao<Tenant, String> dao = dbHelper.getDao(Tenant.class);

            tenant = dao.queryBuilder().where().eq("mPropertyId", _id).and().eq("mIsTheater", true).queryForFirst();
            
        } catch (SQLException ignored) {
        }

        return tenant;
    }

    /**
     * Reads the nested location_info keys in order, then the homepage image from game_buttons; a
     * missing key stops the run, keeps the fields already set and skips the update stamp, which is
     * written only after every key has been read.
     */
    public void addDetail(JSONObject venueDetailJ) {
        JSONObject locationInfo;
        try {
            locationInfo = venueDetailJ.getJSONObject("location_info");
            mFacebookUrl = locationInfo.getString("facebook");
            mTwitterUrl = locationInfo.getString("twitter");
            mFoursquareUrl = locationInfo.getString("foursquare");
            mHours = locationInfo.getString("hours");
            mPhoneNumber = locationInfo.getString("phone");
            mFacebookId = locationInfo.getString("facebook_id");
            mVenueId = locationInfo.getString("venue_id");
            mMallId = locationInfo.getString("mall_id");
            mMapUrl = locationInfo.getString("map");
            mYesterdaysWinner = locationInfo.getString("yesterdays_winner");
            mGameImageUrl = venueDetailJ.getJSONObject("game_buttons").getString("homepage_image");

            mLastUpdate = new java.util.Date();
        } catch (JSONException ignored) {
        }


    }

    /**
     * Compares only the fields that the JSON constructor sets, so venues that differ only in
     * detail fields are equal; each compared field is dereferenced and must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Venue venue = (Venue) o;

        return _id.equals(venue._id)
                && mAddress.equals(venue.mAddress)
                && mCity.equals(venue.mCity)
                && mCountry.equals(venue.mCountry)
                && mLatitude.equals(venue.mLatitude)
                && mLongitude.equals(venue.mLongitude)
                && mName.equals(venue.mName)
                && mState.equals(venue.mState)
                && mZip.equals(venue.mZip);

    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal venues, with or without their
        // details, hash alike.
        int result = _id.hashCode();
        result = 31 * result + mAddress.hashCode();
        result = 31 * result + mCity.hashCode();
        result = 31 * result + mCountry.hashCode();
        result = 31 * result + mLatitude.hashCode();
        result = 31 * result + mLongitude.hashCode();
        result = 31 * result + mName.hashCode();
        result = 31 * result + mState.hashCode();
        result = 31 * result + mZip.hashCode();
        return result;
    }
}
