// Plain local stand-in for the LocalPoint SDK's profile attribute value type (a value kept in memory only).
package com.digby.localpoint.sdk.core.profile;

public interface ILPAttributeValue<T> {
	T getValue();
}
