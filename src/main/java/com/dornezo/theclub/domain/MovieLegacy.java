/*
 * Plain holder for one movie's data, filled in one setter at a time; nothing here reads fields
 * back or checks them, so an unset id stays 0 and an unset text or list stays null.
 */
package com.dornezo.theclub.domain;

import java.util.ArrayList;

/**
 * One movie of a day's screenings, as the legacy theater feed gives it.
 */
public class MovieLegacy {
	private int id;
	private String title;
	private String genre;
	private String photoUrl;
	private String rating;
	private String runningTime;
	private ArrayList<String> showings;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setRunningTime(String runningTime) {
		this.runningTime = runningTime;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show here.
	 */
	public void setShowings(ArrayList<String> showings) {
		this.showings = showings;
	}
}
