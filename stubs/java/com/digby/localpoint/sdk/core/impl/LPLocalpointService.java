// Plain local stand-in for the LocalPoint proximity-marketing SDK service: one instance per process, started on
// request, whose user profile attributes are kept in memory only. Nothing is sent anywhere.
package com.digby.localpoint.sdk.core.impl;

import android.content.Context;

import com.digby.localpoint.sdk.core.profile.ILPAttributeManager;
import com.digby.localpoint.sdk.core.profile.ILPAttributeValue;

import java.util.HashMap;
import java.util.Map;

public class LPLocalpointService {
	private static LPLocalpointService sInstance;

	private final User mUser = new User();
	private boolean mStarted;

	public static synchronized LPLocalpointService getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LPLocalpointService();
		}
		return sInstance;
	}

	public synchronized boolean start() {
		mStarted = true;
		return mStarted;
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	public User getUser() {
		return mUser;
	}

	/** The device's user, holding its profile attributes. */
	public static class User {
		private final ILPAttributeManager mAttributeManager = new ILPAttributeManager() {
			private final Map<String, ILPAttributeValue<?>> mAttributes = new HashMap<String, ILPAttributeValue<?>>();

			@Override
			public synchronized void updateProfileAttributes(Map<String, ILPAttributeValue<?>> attributes) {
				mAttributes.putAll(attributes);
			}

			@Override
			public synchronized Map<String, ILPAttributeValue<?>> getProfileAttributes() {
				return new HashMap<String, ILPAttributeValue<?>>(mAttributes);
			}
		};

		public ILPAttributeManager getAttributeManager() {
			return mAttributeManager;
		}
	}
}
