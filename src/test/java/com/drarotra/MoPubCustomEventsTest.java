/*
 * Tests GCCustomBanner and GCCustomInterstitial the way MoPub's SDK drives them: it loads and
 * shows with MoPub's extras maps, runs the main looper, and compares the listener calls in order.
 * recorder builds dynamic proxies that write into three lists shared by the test. MoPub listener
 * calls go to m_heard, the game's IronSource callback methods to m_game_heard, and impression JSON
 * to m_impressions; the last View passed to any proxy is kept for inspection. Before each test,
 * start_iron_source clears the GCMoPubInterstitial static and initialises IronSource for the game
 * with a recording callback.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plays MoPub's part: calls the custom events as its SDK does, with listeners that record what they hear. */
public class MoPubCustomEventsTest extends PluginTestBase
{
	private final List<String> m_heard = new ArrayList<String>();
	private final List<String> m_impressions = new ArrayList<String>();
	private final List<String> m_game_heard = new ArrayList<String>();
	/**
	 * The last View argument any recorder proxy received. The banner test reads the IronSource
	 * layout from it.
	 */
	private Object m_banner_view;

	@Before
	public void start_iron_source() throws Exception
	{
		// Cleared so that each test starts without a GCMoPubInterstitial left behind by an earlier
		// test.
		clear_static(GCMoPubInterstitial.class, "s_instance");
		// The game's callback is itself a recorder, so its calls, such as
		// interstitial_loaded_callback, end up in m_game_heard.
		GCIronSourceAndroid.instance().init("player", recorder(GCIronSourceAndroidCallback.class));
		GCIronSourceAndroid.instance().init_interstitial("app_key");
	}

	/** Records each call as "method(argument)"; the game's IronSource callback keeps impressions apart and other calls by name. */
	private <T> T recorder(Class<T> type)
	{
		// Each proxy method returns null, so these recorders fit only interfaces whose methods
		// return void.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Only the first argument is looked at. A method with no arguments has a null args
			// array and is recorded by name alone.
			Object arg = args == null ? null : args[0];
			if (arg instanceof View)
				m_banner_view = arg;
			if (method.getName().equals("ad_impression_data_received_callback"))
				m_impressions.add((String) arg);
			else if (type == GCIronSourceAndroidCallback.class)
				m_game_heard.add(method.getName());
			else
				m_heard.add(method.getName() + (arg == null ? "" : "(" + (arg instanceof Enum ? ((Enum<?>) arg).name() : "view") + ")"));
			return null;
		}));
	}

	private static Map<String, String> extras(String... pairs)
	{
		Map<String, String> map = new HashMap<String, String>();
		// Arguments are read as key, value, key, value. With no arguments the map is empty, which
		// stands for the case with no provider name.
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	@Test
	public void iron_source_banner_loads_clicks_and_is_invalidated() throws Exception
	{
		GCCustomBanner banner = new GCCustomBanner();
		banner.loadBanner(m_activity, recorder(CustomEventBannerListener.class), new HashMap<String, Object>(),
				extras("GC_PROVIDER_NAME", "IronSource", "GC_PLACEMENT_ALIAS", "MainMenu"));
		// Runs what the load posted to the main thread before the listener calls are checked.
		idle();
		assertEquals(Arrays.asList("onBannerLoaded(view)"), m_heard);
		IronSourceBannerLayout view = (IronSourceBannerLayout) m_banner_view;
		// The IronSource banner sits as the layout's one child. The count of 0 after onInvalidate
		// shows it was removed.
		assertEquals(1, view.getChildCount());
		// Impression data is JSON that carries the alias given in GC_PLACEMENT_ALIAS.
		assertTrue(m_impressions.get(0).contains("\"placement\":\"MainMenu\""));

		// IronSource reports a click to the layout's listener.
		Field listener = IronSourceBannerLayout.class.getDeclaredField("m_listener");
		listener.setAccessible(true);
		((BannerListener) listener.get(view)).onBannerAdClicked();
		assertEquals("onBannerClicked", m_heard.get(1));

		// Invalidating destroys the IronSource banner; a banner_loaded arriving later is a failure.
		banner.onInvalidate();
		assertEquals(0, view.getChildCount());
		// A load that arrives after invalidation must be reported to MoPub as a failure, not as a
		// second onBannerLoaded.
		banner.banner_loaded(view);
		assertEquals("onBannerFailed(NETWORK_INVALID_STATE)", m_heard.get(2));
	}

	@Test
	public void loads_without_a_known_provider_fail()
	{
		CustomEventBannerListener banner_listener = recorder(CustomEventBannerListener.class);
		CustomEventInterstitialListener interstitial_listener = recorder(CustomEventInterstitialListener.class);
		Map<String, Object> local = new HashMap<String, Object>();
		new GCCustomBanner().loadBanner(m_activity, banner_listener, local, extras());
		new GCCustomBanner().loadBanner(m_activity, banner_listener, local, extras("GC_PROVIDER_NAME", "AdColony"));
		new GCCustomInterstitial().loadInterstitial(m_activity, interstitial_listener, local, extras());
		new GCCustomInterstitial().loadInterstitial(m_activity, interstitial_listener, local, extras("GC_PROVIDER_NAME", "AdColony"));
		idle();
		// With no GC_PROVIDER_NAME the result is ADAPTER_NOT_FOUND. A name that is given but not
		// handled, here AdColony, gives ADAPTER_CONFIGURATION_ERROR. Banners and interstitials
		// behave alike, and the order follows the calls.
		assertEquals(Arrays.asList("onBannerFailed(ADAPTER_NOT_FOUND)", "onBannerFailed(ADAPTER_CONFIGURATION_ERROR)",
				"onInterstitialFailed(ADAPTER_NOT_FOUND)", "onInterstitialFailed(ADAPTER_CONFIGURATION_ERROR)"), m_heard);
	}

	@Test
	public void iron_source_interstitial_loads_and_shows_under_the_alias()
	{
		GCCustomInterstitial interstitial = new GCCustomInterstitial();
		interstitial.loadInterstitial(m_activity, recorder(CustomEventInterstitialListener.class), new HashMap<String, Object>(),
				extras("GC_PROVIDER_NAME", "IronSource"));
		idle();
		assertEquals(Arrays.asList("onInterstitialLoaded"), m_heard);

		// This load passed no GC_PLACEMENT_ALIAS. The alias is set on the shared instance just
		// before showing, and the one impression must carry it.
		GCMoPubInterstitial.instance().set_current_interstitial_placement_alias("LevelEnd");
		interstitial.showInterstitial();
		idle();
		// Both the show and the dismissal are heard within one idle(), after the earlier
		// onInterstitialLoaded.
		assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialDismissed"), m_heard);
		assertEquals(1, m_impressions.size());
		assertTrue(m_impressions.get(0).contains("\"placement\":\"LevelEnd\""));

		// Invalidated, the MoPub interstitial hands IronSource's listener back to the game's own requests.
		interstitial.onInvalidate();
		// After invalidation, the game's own request must be answered through the game's callback.
		GCIronSourceAndroid.instance().request_interstitial("Menu", "menu_placement", true);
		idle();
		assertEquals(Arrays.asList("interstitial_loaded_callback"), m_game_heard);
	}
}
