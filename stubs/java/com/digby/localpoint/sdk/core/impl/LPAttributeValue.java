// Plain local stand-in for the LocalPoint SDK's attribute value: holds one value in memory.
package com.digby.localpoint.sdk.core.impl;

import com.digby.localpoint.sdk.core.profile.ILPAttributeValue;

public class LPAttributeValue<T> implements ILPAttributeValue<T> {
	private final T mValue;

	public LPAttributeValue(T value) {
		mValue = value;
	}

	@Override
	public T getValue() {
		return mValue;
	}
}
