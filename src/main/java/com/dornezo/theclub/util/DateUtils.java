package com.dornezo.theclub.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Holder for cached date formatters
 */

public class DateUtils {

	/**
	 * Public parser for raw movie dates such as "2014-03-07"; getDayForMovies parses with it.
	 */
	public final static SimpleDateFormat RAW_MOVIE_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * The trailing Z expects a numeric zone offset, such as "2014-03-07T18:30:00-0500".
	 */
	public final static SimpleDateFormat RAW_FACEBOOK_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ");

	private final static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(
			"h:mm a");

	private final static SimpleDateFormat SHORT_DATE_FORMATTER = new SimpleDateFormat(
			"M/d/yy");

	private final static SimpleDateFormat DOB_DATE_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd");

	private final static SimpleDateFormat PREF_CENTER_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd");

  private final static SimpleDateFormat LONG_DATE_FORMATTER = new SimpleDateFormat(
      "M/d/yy h:mm a");

  /**
   * Lowercase hh is the 1-12 hour field, so "yyyy-MM-dd hh:mm:ss" matches a 12-hour clock. Strings
   * without a time part do not parse.
   */
  private final static SimpleDateFormat DB_FORMATTER = new SimpleDateFormat(
      "yyyy-MM-dd hh:mm:ss");

	private final static SimpleDateFormat TOUCHSTREAM_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd H:mm:ss Z");

  private final static SimpleDateFormat MONTH_FORMATTER = new SimpleDateFormat(
      "MMM");

  private final static SimpleDateFormat DAY_FORMATTER = new SimpleDateFormat(
      "dd");

  private final static SimpleDateFormat YEAR_FORMATTER = new SimpleDateFormat(
      "yyyy");

	private final static SimpleDateFormat DEAL_DATE_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd");

	private final static SimpleDateFormat MOVIE_DATE_FORMATTER = new SimpleDateFormat(
			"E, MMM. dd");

	/**
	 * Minutes past midnight become a clock string. The calendar is lenient, so minutes above 59
	 * roll into hours: 90 gives "1:30 AM", 810 gives "1:30 PM".
	 */
	public static String getTimeFromMinutes(int minutes) {

		GregorianCalendar cal = new GregorianCalendar();
		// The hour is cleared first so that the minute count alone sets the time. Seconds and the
		// current date are kept, but TIME_FORMATTER does not show them.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, minutes);

		return TIME_FORMATTER.format(cal.getTime());
	}

  /****
   * Returns current time in the given format: "yyyy-MM-dd H:mm:ss Z"
   * @return  Formatted time
   */
  public static String getCurrentTimeFormatted() {

    Calendar cal = Calendar.getInstance();

    return TOUCHSTREAM_FORMATTER.format(cal.getTime());

  }

	/****
	 * Sets the given date's hours, minutes and seconds to 0
	 * @param date
	 * @return  date in milliseconds
	 */
	public static long getCalDate(Date date) {
		
		// This is the caller's own Date, not a copy, so the caller's object is changed in place.
		// Milliseconds are not cleared.
		Date d = date;
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		
		return d.getTime();
	}
	
	/****
	 * Reformats a database date string as a short date
	 * @param date
	 * @return  date in String
	 */
	public static String getShortDate(String date) {

    Date d;
    try {
      // If the string does not parse, it is returned unchanged rather than throwing.
      d = DB_FORMATTER.parse(date);
    } catch (ParseException e) {
      return date;
    }

    return SHORT_DATE_FORMATTER.format(d);
	}

  /**
   * Works like getShortDate but keeps the time: "2014-03-07 06:30:00" becomes "3/7/14 6:30 AM". A
   * string that fails to parse is returned as is.
   */
  public static String getLongDate(String date) {

    Date d;
    try {
      d = DB_FORMATTER.parse(date);
    } catch (ParseException e) {
      return date;
    }

    return LONG_DATE_FORMATTER.format(d);
  }

	public static Date formatDate(Date date) {
		
		return date;
	}
	
	public static SimpleDateFormat getShortDateFormatter() {

		return DOB_DATE_FORMATTER;

	}

	public static SimpleDateFormat getPrefCenterFormatter() {

		return PREF_CENTER_FORMATTER;
	}

	/**
	 * The timestamp is epoch milliseconds, formatted in the device's default zone.
	 */
	public static String getTouchstreamDate(long timestamp) {

		Date date = new Date(timestamp);

		return TOUCHSTREAM_FORMATTER.format(date);
	}
	
  public static String getMonthForDeals(Date d) {
    return MONTH_FORMATTER.format(d);
  }

  public static String getDayForDeals(Date d) {

    return DAY_FORMATTER.format(d);
  }

	/**
	 * "2014-03-07" becomes "Fri, Mar. 07" in the default locale. Input that fails to parse is
	 * returned unchanged.
	 */
	public static String getDayForMovies(String rawdate) {
  	
	  Date d;
    try {
      d = RAW_MOVIE_DATE_FORMAT.parse(rawdate);
    } catch (ParseException e) {
      return rawdate;
    }
    
    return MOVIE_DATE_FORMATTER.format(d);
	}
	
  /**
   * dob is a date of birth such as "1990-04-02"; one that does not parse gives 0.
   */
  public static int ageFromDate(String dob) {

    Date d;
    try {
      d = DOB_DATE_FORMATTER.parse(dob);
    } catch (ParseException e) {
      return 0;
    }
    
		// The returned string is discarded, so this call has no effect on the result.
		DOB_DATE_FORMATTER.format(d);

		Date cur = new Date();

		// The years are subtracted, less one while this year's birthday is still to come. For
		// example, born 1990-12-31 and today 2020-01-01 gives 29.
		int age = cur.getYear() - d.getYear();
		if (cur.getMonth() < d.getMonth() || (cur.getMonth() == d.getMonth() && cur.getDate() < d.getDate())) {
			age--;
		}

		return age;
	}

}
