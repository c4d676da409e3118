/*
 * Escapes the five XML special characters, and pulls a simple element's text out of an XML string
 * by substring search, unescaping entities or stripping a CDATA wrapper.
 */
package com.dornezo.theclub.util;

public class XMLUtils {

	public static String xmlEncode(String aInput) {
		
		String replaceString = aInput;
		
		// Ampersands go first so the entities added by later lines are not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		replaceString = replaceString.replaceAll("&", "&amp;");
		replaceString = replaceString.replaceAll(">", "&gt;");
		replaceString = replaceString.replaceAll("<", "&lt;");
		replaceString = replaceString.replaceAll("'", "&apos;");
		replaceString = replaceString.replaceAll("\"", "&quot;");
		
		return replaceString;
	}

	public static String simpleXmlValueFetch(String aXmlString, String aXmlElement) {
		
		String returnString = null;
		
		// Only the first exact "<name>" tag matches; a tag with attributes or spaces is not found,
		// giving null.
		int tagStart = aXmlString.indexOf(String.format("<%s>", aXmlElement));
		if (tagStart >= 0) {
		
			int tagEnd = aXmlString.indexOf(String.format("</%s>", aXmlElement), tagStart);
			if (tagEnd >= 0) {
				
				// Skips the opening tag, whose length is the name plus two; for "<a>x</a>" and "a"
				// this is substring(3, 4), giving "x".
				returnString = aXmlString.substring(tagStart + 2 + aXmlElement.length(), tagEnd);
				
				if (returnString.length() > 0) {
					
					returnString = xmlDecode(returnString);
				}
			}
		}
		
		return returnString;
	}

	public static String xmlDecode(String aInput) {
		
		StringBuffer stringBuffer = new StringBuffer(aInput);
		
		if (stringBuffer.length() >= 9 && stringBuffer.substring(0, 9).equals("<![CDATA[")) {
			
			stringBuffer.delete(0, 9);
			// Drops the last three characters, taken to be the closing "]]>".
			stringBuffer.delete(stringBuffer.length() - 3, stringBuffer.length());
		} else {
			
			String replaceString = stringBuffer.toString();
			
			// The ampersand entity is decoded last, so "&amp;lt;" ends up as "&lt;", as xmlEncode
			// had it.
			replaceString = replaceString.replaceAll("&gt;", ">");
			replaceString = replaceString.replaceAll("&lt;", "<");
			replaceString = replaceString.replaceAll("&apos;", "'");
			replaceString = replaceString.replaceAll("&quot;", "\"");
			replaceString = replaceString.replaceAll("&amp;", "&");
			
			stringBuffer = new StringBuffer(replaceString);
		}

		return stringBuffer.toString();
	}
}
