/*
 * Pairs a day label with its hours text, both set by the constructor and returned unchanged by the
 * getters.
 */
package com.dornezo.theclub.data;

public class DayHours {

	public String mDay;
	public String mHours;

	public DayHours (String pDay, String pHours) { 
		mDay = pDay;
		mHours = pHours;
	}
	
	public String getDay() {return mDay; }
	public String getHours() {return mHours; }

}
