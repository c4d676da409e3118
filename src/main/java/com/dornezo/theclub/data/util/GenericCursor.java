/*
 * Supplies the value that getGenericCursor writes into each row's _id column.
 */
package com.dornezo.theclub.data.util;

public interface GenericCursor {
	public Object getId();
}
