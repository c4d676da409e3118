/*
 * Fills a theater from a JSON string with a top-level "theater" object, reading its id, name,
 * phone and screen count, and then its "screenings" map. Each key of that map becomes one
 * DailyScreening whose date is the key. The movies in that key's array become MovieLegacy entries,
 * each with its list of showing strings. Days are processed in sorted key order. loadJson appends
 * to the existing screenings list, so the list must be non-null first, which the no-argument
 * constructor ensures, and a second call adds the days again.
 */
package com.dornezo.theclub.domain;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Theater {
	private int id;
	private String name;
	private String phone;
	private int numScreens;
	private ArrayList<DailyScreening> screenings;
	
	
	public Theater() {
		screenings = new ArrayList<DailyScreening>();
	}
	
	
	public Theater(int id, String name, String phone, int numScreens,
			ArrayList<DailyScreening> screenings) {
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.numScreens = numScreens;
		this.screenings = screenings;
	}
	
	public Theater loadJson(String data) throws JSONException
	{		
		JSONObject json = new JSONObject(data);
		
		//Load general info; id, theater name, phone, screen count.
		JSONObject jsonTheatre = json.getJSONObject("theater");
		// getInt and getString throw JSONException if a key is missing, which leaves the fields
		// set so far changed and adds no days.
		this.id = jsonTheatre.getInt("theaterId");
		this.name = jsonTheatre.getString("theaterName");
		// The phone number comes from the "movieline" key.
		this.phone = jsonTheatre.getString("movieline");
		this.numScreens = jsonTheatre.getInt("numScreens");
		
		JSONObject screeningsObj = jsonTheatre.getJSONObject("screenings");
		
		// names() returns null for an empty "screenings" object, which has no days.
		JSONArray days = screeningsObj.length() > 0 ? screeningsObj.names() : new JSONArray();
		// The sort is by string, not by number: keys "9" and "10" come out as "10", "9".
		days = getSortedDays(days);
			
		for (int j = 0; j < days.length(); j++)
		{
			JSONArray screeningDayArray = screeningsObj.getJSONArray(days.getString(j));
			DailyScreening screeningDay = new DailyScreening();
			for (int i = 0; i < screeningDayArray.length(); i++)
			{
				MovieLegacy movie = new MovieLegacy();
				// The cast throws ClassCastException if an array entry is not a JSON object.
				JSONObject jsonMovie = (JSONObject) screeningDayArray.get(i);
				movie.setId(jsonMovie.getInt("id"));
				movie.setTitle(jsonMovie.getString("title"));
				movie.setGenre(jsonMovie.getString("genre"));
				movie.setPhotoUrl(jsonMovie.getString("photo"));
				movie.setRating(jsonMovie.getString("rating"));
				movie.setRunningTime(jsonMovie.getString("runningTime"));
				
				ArrayList<String> showings = new ArrayList<String>();
				
				JSONArray jsonShowings = jsonMovie.getJSONArray("showings");
				for (int k = 0; k < jsonShowings.length(); k++) {
					showings.add(jsonShowings.getString(k));
				}
					movie.setShowings(showings);
					screeningDay.add(movie);
				}
				
				// The raw map key is kept as the date string, unparsed.
				screeningDay.setDate(days.getString(j));
				// The day is appended to the list, not put in place of an existing one.
				screenings.add(screeningDay);
			}
		
		return this;
	}
	
	/**
	 * Copies the names into a String array, sorts it in natural string order with Arrays.sort, and
	 * returns the result as a new JSONArray; an empty input gives an empty array.
	 */
	private JSONArray getSortedDays(JSONArray days) throws JSONException {
		JSONArray sortedDays = new JSONArray();
		String[] sortedArray = new String[days.length()];
		
		for (int i = 0; i < days.length(); i++)
		{
			sortedArray[i] = days.getString(i);
		}
		
		Arrays.sort(sortedArray);
		
		for (int i = 0; i < days.length(); i++)
		{
			sortedDays.put(sortedArray[i]);
		}
		

		return sortedDays;
	}

	//Getters & Setters
	
	
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public int getNumScreens() {
		return numScreens;
	}


	public void setNumScreens(int numScreens) {
		this.numScreens = numScreens;
	}


	public ArrayList<DailyScreening> getScreenings() {
		return screenings;
	}


	public void setScreenings(ArrayList<DailyScreening> screenings) {
		this.screenings = screenings;
	}
	
	

}
