package com.dornezo.theclub.domain;

import java.util.ArrayList;

/**
 * The movies shown on one day, keyed by the date string from the feed.
 */
public class DailyScreening {
	private ArrayList<MovieLegacy> movies;
	private String date;
	
	//Takes a ready-made movie list, so movies need not be added one by one.
	public DailyScreening(ArrayList<MovieLegacy> movieList, String date) {
		// Keeps the caller's list rather than copying it, so later changes to that list show up
		// here.
		movies = movieList;
		this.date = date;
	}
	
	/**
	 * Date stays null until setDate is called.
	 */
	public DailyScreening()
	{
		movies = new ArrayList<MovieLegacy>();
	}
	
	public void add(MovieLegacy movie)
	{
		movies.add(movie);
	}
	
	//Getters & Setters
	
	
	public ArrayList<MovieLegacy> getMovies() {
		return movies;
	}
	public void setMovies(ArrayList<MovieLegacy> movies) {
		this.movies = movies;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	
}
