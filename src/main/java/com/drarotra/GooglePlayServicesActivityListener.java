package com.drarotra;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id when the activity is created. Until the read is done, or when
 * it fails, the id is null and ad tracking is off.
 */
public class GooglePlayServicesActivityListener
{
	private static volatile String s_google_advertising_id;
	private static volatile boolean s_is_ad_tracking_enabled;

	public static String get_google_advertising_id()
	{
		return s_google_advertising_id;
	}

	public static boolean get_is_ad_tracking_enabled()
	{
		return s_is_ad_tracking_enabled;
	}

	/**
	 * getAdvertisingIdInfo must not run on the main thread, so the read runs on its own thread.
	 */
	public static void onCreate(Activity activity)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
					s_is_ad_tracking_enabled = !info.isLimitAdTrackingEnabled();
					s_google_advertising_id = info.getId();
				}
				catch (Exception p_exception)
				{
					NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GooglePlayServicesActivityListener: Error reading the advertising id: " + p_exception.toString());
				}
			}
		}).start();
	}
}
