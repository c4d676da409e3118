/*
 * Constant positions 0 to 7 for the fields of a deal, from place id to description.
 */
package com.dornezo.theclub.util;

public class DealDescriptor {

	public static final int PLACE_UUID = 0;
	public static final int TITLE      = 1;
	public static final int START_DATE = 2;
	public static final int END_DATE = 3;
	public static final int PLACE_NAME = 4;
	public static final int TYPE = 5;
	public static final int IMAGE = 6;
	public static final int DESCRIPTION = 7;
	
}
