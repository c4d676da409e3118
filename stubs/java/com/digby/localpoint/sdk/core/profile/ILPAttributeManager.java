// Plain local stand-in for the LocalPoint SDK's profile attribute manager: the profile lives in memory only.
package com.digby.localpoint.sdk.core.profile;

import java.util.Map;

public interface ILPAttributeManager {
	void updateProfileAttributes(Map<String, ILPAttributeValue<?>> attributes);

	Map<String, ILPAttributeValue<?>> getProfileAttributes();
}
