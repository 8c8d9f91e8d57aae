// Stand-in for Google Play services' AdvertisingIdClient (the device service that serves the
// advertising id is not here): keeps one random id per app install in the app's shared
// preferences, beside the device's limit-ad-tracking setting (key limit_ad_tracking), off unless it
// is set there. Only the members the plug-in calls.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient
{
	private static final String PREFERENCES_NAME = "advertising_id_client";
	private static final String ID_KEY = "advertising_id";
	private static final String LIMIT_AD_TRACKING_KEY = "limit_ad_tracking";

	public static final class Info
	{
		private final String m_id;
		private final boolean m_limit_ad_tracking_enabled;

		public Info(String id, boolean limit_ad_tracking_enabled)
		{
			m_id = id;
			m_limit_ad_tracking_enabled = limit_ad_tracking_enabled;
		}

		public String getId()
		{
			return m_id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return m_limit_ad_tracking_enabled;
		}
	}

	public static synchronized Info getAdvertisingIdInfo(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String id = preferences.getString(ID_KEY, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			preferences.edit().putString(ID_KEY, id).commit();
		}
		return new Info(id, preferences.getBoolean(LIMIT_AD_TRACKING_KEY, false));
	}
}
