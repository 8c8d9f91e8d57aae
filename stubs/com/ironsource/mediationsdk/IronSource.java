// Stand-in for the IronSource mediation SDK's IronSource facade (the SDK is not served here). No
// network and no ad networks: after init with an app key every load is filled at once with a blank
// ad; init with an empty app key makes every load of that unit fail with error 509 (no ads to
// show). A unit that was never initialised uses the app key of the last init; before any init all
// loads fail. As in the SDK, every callback is posted to the main thread. Showing an ad opens it,
// reports an impression, grants a rewarded video's REWARD_AMOUNT and closes it.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class IronSource
{
	public enum AD_UNIT
	{
		REWARDED_VIDEO,
		INTERSTITIAL,
		OFFERWALL,
		BANNER
	}

	/** What every rewarded video grants. */
	private static final int REWARD_AMOUNT = 10;
	/** No ads to show: a load without an app key, or a show with nothing loaded. */
	private static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

	private static final Map<AD_UNIT, String> s_app_keys = new EnumMap<AD_UNIT, String>(AD_UNIT.class);
	private static String s_last_app_key = null;
	/** Units holding a loaded ad (the banner's is held by its layout). */
	private static final Set<AD_UNIT> s_loaded = EnumSet.noneOf(AD_UNIT.class);

	private static RewardedVideoListener s_rewarded_video_listener;
	private static InterstitialListener s_interstitial_listener;
	private static OfferwallListener s_offerwall_listener;
	private static ImpressionDataListener s_impression_data_listener;
	private static LogListener s_log_listener;

	/** Starts the unit afresh with this app key; rewarded videos and the offer wall load at once. */
	public static void init(Activity activity, String app_key, AD_UNIT ad_unit)
	{
		log(IronSourceTag.API, "init: " + ad_unit + " for " + activity.getPackageName());
		s_last_app_key = app_key;
		s_app_keys.put(ad_unit, app_key);
		s_loaded.remove(ad_unit);
		if (ad_unit == AD_UNIT.REWARDED_VIDEO)
			load_rewarded_video();
		if (ad_unit == AD_UNIT.OFFERWALL)
		{
			final boolean fill = has_fill(AD_UNIT.OFFERWALL);
			post(() -> {
				if (fill)
					s_loaded.add(AD_UNIT.OFFERWALL);
				if (s_offerwall_listener != null)
					s_offerwall_listener.onOfferwallAvailable(fill);
			});
		}
	}

	public static void setUserId(String user_id)
	{
		log(IronSourceTag.API, "setUserId: " + user_id);
	}

	public static void setConsent(boolean consent)
	{
		log(IronSourceTag.API, "setConsent: " + consent);
	}

	public static void setAdaptersDebug(boolean adapters_debug)
	{
		log(IronSourceTag.API, "setAdaptersDebug: " + adapters_debug);
	}

	public static void setLogListener(LogListener listener)
	{
		s_log_listener = listener;
	}

	public static void setImpressionDataListener(ImpressionDataListener listener)
	{
		s_impression_data_listener = listener;
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener)
	{
		s_rewarded_video_listener = listener;
	}

	public static void setInterstitialListener(InterstitialListener listener)
	{
		s_interstitial_listener = listener;
	}

	public static void setOfferwallListener(OfferwallListener listener)
	{
		s_offerwall_listener = listener;
	}

	public static boolean isRewardedVideoAvailable()
	{
		return s_loaded.contains(AD_UNIT.REWARDED_VIDEO);
	}

	public static void showRewardedVideo(final String placement_id)
	{
		log(IronSourceTag.API, "showRewardedVideo: " + placement_id);
		if (!s_loaded.remove(AD_UNIT.REWARDED_VIDEO))
		{
			post(() -> s_rewarded_video_listener.onRewardedVideoAdShowFailed(no_ads_to_show()));
			return;
		}
		post(() -> {
			RewardedVideoListener listener = s_rewarded_video_listener;
			listener.onRewardedVideoAvailabilityChanged(false);
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoAdStarted();
			report_impression(AD_UNIT.REWARDED_VIDEO, placement_id);
			listener.onRewardedVideoAdEnded();
			listener.onRewardedVideoAdRewarded(new Placement(placement_id, REWARD_AMOUNT));
			listener.onRewardedVideoAdClosed();
		});
		// The next video loads once this one is used.
		load_rewarded_video();
	}

	public static void loadInterstitial()
	{
		log(IronSourceTag.API, "loadInterstitial");
		final boolean fill = has_fill(AD_UNIT.INTERSTITIAL);
		post(() -> {
			if (fill)
				s_loaded.add(AD_UNIT.INTERSTITIAL);
			if (s_interstitial_listener == null)
				return;
			if (fill)
				s_interstitial_listener.onInterstitialAdReady();
			else
				s_interstitial_listener.onInterstitialAdLoadFailed(no_ads_to_show());
		});
	}

	public static boolean isInterstitialReady()
	{
		return s_loaded.contains(AD_UNIT.INTERSTITIAL);
	}

	public static void showInterstitial(final String placement_id)
	{
		log(IronSourceTag.API, "showInterstitial: " + placement_id);
		final boolean shown = s_loaded.remove(AD_UNIT.INTERSTITIAL);
		post(() -> {
			InterstitialListener listener = s_interstitial_listener;
			if (!shown)
			{
				if (listener != null)
					listener.onInterstitialAdShowFailed(no_ads_to_show());
				return;
			}
			if (listener != null)
			{
				listener.onInterstitialAdOpened();
				listener.onInterstitialAdShowSucceeded();
			}
			report_impression(AD_UNIT.INTERSTITIAL, placement_id);
			if (listener != null)
				listener.onInterstitialAdClosed();
		});
	}

	public static void showOfferwall()
	{
		log(IronSourceTag.API, "showOfferwall");
		final boolean shown = s_loaded.contains(AD_UNIT.OFFERWALL);
		post(() -> {
			OfferwallListener listener = s_offerwall_listener;
			if (!shown)
			{
				if (listener != null)
					listener.onOfferwallShowFailed(no_ads_to_show());
				return;
			}
			if (listener != null)
				listener.onOfferwallOpened();
			report_impression(AD_UNIT.OFFERWALL, "");
			if (listener != null)
				listener.onOfferwallClosed();
		});
	}

	public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size)
	{
		log(IronSourceTag.API, "createBanner");
		return new IronSourceBannerLayout(activity, size);
	}

	/** Fills the layout with a blank view of its size; a destroyed layout hears nothing more. */
	public static void loadBanner(final IronSourceBannerLayout banner, final String placement_name)
	{
		log(IronSourceTag.API, "loadBanner: " + placement_name);
		final boolean fill = has_fill(AD_UNIT.BANNER);
		post(() -> {
			if (banner.m_destroyed)
				return;
			if (fill)
			{
				float density = banner.getResources().getDisplayMetrics().density;
				banner.removeAllViews();
				banner.addView(new View(banner.getContext()), new FrameLayout.LayoutParams(
						(int) (banner.m_size.m_width_dp * density), (int) (banner.m_size.m_height_dp * density)));
			}
			if (banner.m_listener != null)
			{
				if (fill)
					banner.m_listener.onBannerAdLoaded();
				else
					banner.m_listener.onBannerAdLoadFailed(no_ads_to_show());
			}
			if (fill)
				report_impression(AD_UNIT.BANNER, placement_name);
		});
	}

	public static void destroyBanner(IronSourceBannerLayout banner)
	{
		log(IronSourceTag.API, "destroyBanner");
		banner.m_destroyed = true;
		banner.removeAllViews();
	}

	private static void load_rewarded_video()
	{
		final boolean fill = has_fill(AD_UNIT.REWARDED_VIDEO);
		post(() -> {
			if (fill)
				s_loaded.add(AD_UNIT.REWARDED_VIDEO);
			if (s_rewarded_video_listener != null)
				s_rewarded_video_listener.onRewardedVideoAvailabilityChanged(fill);
		});
	}

	private static boolean has_fill(AD_UNIT ad_unit)
	{
		return !TextUtils.isEmpty(s_app_keys.containsKey(ad_unit) ? s_app_keys.get(ad_unit) : s_last_app_key);
	}

	private static IronSourceError no_ads_to_show()
	{
		return new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
	}

	private static void report_impression(AD_UNIT ad_unit, String placement)
	{
		if (s_impression_data_listener == null)
			return;
		try
		{
			JSONObject data = new JSONObject();
			data.put("adUnit", ad_unit.name());
			data.put("placement", placement);
			data.put("adNetwork", "blank");
			data.put("revenue", 0.0);
			s_impression_data_listener.onImpressionSuccess(new ImpressionData(data));
		}
		catch (org.json.JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void log(IronSourceTag tag, String message)
	{
		if (s_log_listener != null)
			s_log_listener.onLog(tag, message, 1);
	}

	private static void post(Runnable callback)
	{
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
