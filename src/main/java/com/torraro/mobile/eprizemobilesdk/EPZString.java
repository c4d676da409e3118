package com.torraro.mobile.eprizemobilesdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helpers for device names and query values.
 */
public class EPZString {

	/**
	 * Null or empty gives an empty string; only the first character changes, so "phone" becomes
	 * "Phone".
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String encodedString(String s) {
		try {
			// Spaces become "+", as in form queries.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
