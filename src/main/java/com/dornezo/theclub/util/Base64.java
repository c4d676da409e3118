package com.dornezo.theclub.util;

/**
 * Base64 text for the basic authentication header.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		// NO_WRAP keeps the text on one line, as a header needs.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
