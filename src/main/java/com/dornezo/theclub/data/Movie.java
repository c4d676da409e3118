/*
 * Stores cinema showings in a local database through ORMLite, builds them from server JSON, and
 * passes them between Android components as Parcelables. Rows are read per property and can be
 * grouped by how many days each showing's date lies from today. The parcel format writes the
 * fields in a fixed order that readFromParcel reads back in the same order.
 */
package com.dornezo.theclub.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.data.util.DatabaseHelper;
import com.dornezo.theclub.data.util.GenericCursor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONObject;

public class Movie implements GenericCursor, Parcelable {
  /**
   * Generated by the database on insert. It is not part of the parcel, so a Movie rebuilt from a
   * Parcel has _id 0.
   */
  @DatabaseField(generatedId = true)
  private int _id;

  @DatabaseField
  public String mComments;

  @DatabaseField
  public String mGenre;

  @DatabaseField
  public String mHouseName;

  @DatabaseField
  public Date mMovieDate;

  @DatabaseField
  public String mMovieId;

  @DatabaseField
  public String mName;

  @DatabaseField
  public String mPhotoUrl;

  @DatabaseField
  public String mPropertyId;

  @DatabaseField
  public String mRating;

  @DatabaseField
  public String mRunTime;

  @DatabaseField
  public String mScreenId;

  @DatabaseField
  public String mTimes;

  /**
   * Parses movie_date as a calendar day, so mMovieDate is midnight of that day in the default time
   * zone.
   */
  public static final SimpleDateFormat MOVIE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

  public Movie() {
  }

  public Movie(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, and reordering either side shifts
   * every field. The date travels as epoch milliseconds.
   */
  private void readFromParcel(Parcel in) {
    mComments = in.readString();
    mGenre = in.readString();
    mHouseName = in.readString();
    mMovieDate = new Date(in.readLong());
    mMovieId = in.readString();
    mName = in.readString();
    mPhotoUrl = in.readString();
    mPropertyId = in.readString();
    mRating = in.readString();
    mRunTime = in.readString();
    mScreenId = in.readString();
    mTimes = in.readString();
  }

  /**
   * Any failure, including a movie_date that does not match yyyy-MM-dd, stops parsing at that key
   * and leaves the remaining fields null.
   */
  public Movie(JSONObject movie) {
    try {
      this.mComments = movie.getString("comments");
      this.mGenre = movie.getString("genre");
      this.mHouseName = movie.getString("house_name");
      this.mMovieDate = MOVIE_DATE_FORMAT.parse(movie.getString("movie_date"));
      this.mMovieId = movie.getString("movie_id");
      this.mName = movie.getString("name");
      this.mPhotoUrl = movie.getString("photo");
      this.mPropertyId = movie.getString("property_id");
      this.mRating = movie.getString("rating");
      this.mRunTime = movie.getString("run_time");
      this.mScreenId = movie.getString("screen_id");
      this.mTimes = movie.getString("times");
    } catch (Exception ex) {
    }
  }

  /**
   * Returns an empty map when the property has no movies or the query fails, because getMovies
   * returns an empty list in both cases.
   */
  public static HashMap<Integer, List<Movie>> getMoviesByDate(String pId) {
    HashMap<Integer, List<Movie>> result = new HashMap<Integer, List<Movie>>();

    List<Movie> movies = Movie.getMovies(pId);

    // group movies by number of days from today
    for (Movie m : movies) {
      DateTime d = new DateTime(m.getMovieDate());
      DateTime now = DateTime.now();
      // Keys are whole-day offsets from today's midnight. For example, a showing dated tomorrow
      // maps to 1, one dated today to 0, and one dated yesterday to -1. Each key's list keeps
      // query order.
      Integer day = Days.daysBetween(now.toDateMidnight(), d).getDays();
      if (!result.containsKey(day)) {
        result.put(day, new ArrayList<Movie>());
      }

      result.get(day).add(m);
    }

    return result;
  }

  /**
   * Returns every stored movie for the property regardless of date. Returns an empty list if the
   * query fails.
   */
  public static List<Movie> getMovies(String pId) {
    List<Movie> movieList = new ArrayList<Movie>();
    try {
      DatabaseHelper dbHelper = TheClubApplication.getInstance().getDatabaseHelper();
      Dao dao = dbHelper.getDao(Movie.class);
      QueryBuilder<Movie, String> qb = dao.queryBuilder();

      // Has no date filter, unlike the event queries, so past showings are included and
      // getMoviesByDate gives them negative keys.
      movieList = qb.where().eq("mPropertyId", pId).query();
    } catch (SQLException ex) {
    }

    return movieList;
  }

  public Date getMovieDate() {
    return mMovieDate;
  }

  @Override
  public Integer getId() {
    return _id;
  }

  public String getComments() {
    return mComments;
  }

  public String getGenre() {
    return mGenre;
  }

  public String getHouseName() {
    return mHouseName;
  }

  public String getMovieId() {
    return mMovieId;
  }

  public String getName() {
    return mName;
  }

  public String getPhotoUrl() {
    return mPhotoUrl;
  }

  public String getPropertyId() {
    return mPropertyId;
  }

  public String getRating() {
    return mRating;
  }

  public String getRunTime() {
    return mRunTime;
  }

  public String getScreenId() {
    return mScreenId;
  }

  public String getTimes() {
    return mTimes;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(mComments);
    out.writeString(mGenre);
    out.writeString(mHouseName);
    // mMovieDate must be non-null here, or getTime throws NullPointerException. The JSON
    // constructor leaves it null when parsing stops before movie_date.
    out.writeLong(mMovieDate.getTime());
    out.writeString(mMovieId);
    out.writeString(mName);
    out.writeString(mPhotoUrl);
    out.writeString(mPropertyId);
    out.writeString(mRating);
    out.writeString(mRunTime);
    out.writeString(mScreenId);
    out.writeString(mTimes);
  }

  /**
   * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor, and
   * newArray allocates a typed array of the requested size.
   */
  public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
    @Override
    public Movie createFromParcel(Parcel in) {
      return new Movie(in);
    }

    @Override
    public Movie[] newArray(int size) {
      return new Movie[size];
    }
  };
}
