/*
 * Tests the ironSource plug-in, with a callback built as a dynamic proxy that records each
 * callback's name and first argument. Each test clears the plug-in singleton, its static callback
 * object and the ad layout kept by AdvertisingUtilities. It then calls init with a player id and
 * callback, sets up one ad type with an app key and makes requests. idle() runs the main looper so
 * the SDK's events reach the callback; names() reduces the record to callback names so their order
 * can be asserted. The banner helpers walk the window's views and lay them out at 1080x1920 to
 * check where the banner sits.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IronSourceTest extends PluginTestBase
{
	private final List<String> m_calls = new ArrayList<String>();
	/**
	 * Every interface method is recorded as its name, a space and args[0], so each callback must
	 * take at least one argument; returning null suits void methods.
	 */
	private final GCIronSourceAndroidCallback m_callback = (GCIronSourceAndroidCallback) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { GCIronSourceAndroidCallback.class },
			(proxy, method, args) -> {
				m_calls.add(method.getName() + " " + args[0]);
				return null;
			});

	@Before
	public void reset_iron_source() throws Exception
	{
		clear_static(GCIronSourceAndroid.class, "s_instance");
		// The callback object is static, so it is cleared to keep an earlier test's callback from
		// reaching the next one.
		clear_static(GCIronSourceAndroid.class, "m_callback_object");
		clear_static(AdvertisingUtilities.class, "s_activity_layout");
	}

	/** The names of the callbacks received, in order. */
	private List<String> names()
	{
		List<String> names = new ArrayList<String>();
		for (String call : m_calls)
			names.add(call.substring(0, call.indexOf(' ')));
		return names;
	}

	private String last()
	{
		// Fails with an exception if no callback has been recorded.
		return m_calls.get(m_calls.size() - 1);
	}

	@Test
	public void incent_video_needs_placement_and_cache_then_rewards() throws Exception
	{
		GCIronSourceAndroid iron_source = GCIronSourceAndroid.instance();
		iron_source.init("player-1", m_callback);
		iron_source.init_incent_video("app-key", true);

		// An empty placement is refused at once, before the looper runs.
		iron_source.request_incent_video("rv-alias", "", false);
		assertTrue(last(), last().startsWith("incent_video_failed_to_load_callback") && last().contains("\"ERROR_CODE_GC\":\"ERROR_GC_INVALID_PLACEMENT\""));
		// The SDK has not yet reported a video.
		iron_source.request_incent_video("rv-alias", "rv-placement", false);
		assertTrue(last(), last().startsWith("incent_video_failed_to_load_callback") && last().contains("\"ERROR_CODE_GC\":\"ERROR_GC_NOTHING_CACHED\""));

		m_calls.clear();
		idle();
		assertEquals("[incent_video_loaded_callback]", names().toString());
		assertTrue(iron_source.has_cached_incent_video());

		m_calls.clear();
		iron_source.request_incent_video("rv-alias", "rv-placement", false);
		idle();
		// A full show runs from displayed to dismissed and then caches the next video, which is
		// why it ends with a loaded callback.
		assertEquals("[incent_video_displayed_callback, ad_impression_data_received_callback, incent_video_reward_granted_callback, incent_video_dismissed_callback, incent_video_loaded_callback]",
				names().toString());
		assertTrue(m_calls.get(0), m_calls.get(0).contains("\"GC_PLACEMENT_ALIAS\":\"rv-alias\""));
		// The impression payload is the JSON after the first space, and it names the SDK
		// placement, not the alias.
		JSONObject impression = new JSONObject(m_calls.get(1).substring(m_calls.get(1).indexOf(' ') + 1));
		assertEquals("rv-placement", impression.getString("placement"));
		// The reward amount is sent as the string "10".
		assertTrue(m_calls.get(2), m_calls.get(2).contains("\"REWARD_AMOUNT\":\"10\""));
	}

	@Test
	public void interstitial_caches_or_shows() throws Exception
	{
		GCIronSourceAndroid iron_source = GCIronSourceAndroid.instance();
		iron_source.init("player-1", m_callback);
		iron_source.init_interstitial("app-key");

		// With true the interstitial is only loaded and cached, not shown.
		iron_source.request_interstitial("int-alias", "int-placement", true);
		idle();
		assertEquals("[interstitial_loaded_callback]", names().toString());
		assertTrue(m_calls.get(0), m_calls.get(0).contains("\"GC_PLACEMENT_ALIAS\":\"int-alias\""));

		// Cached: shown at once.
		m_calls.clear();
		iron_source.request_interstitial("int-alias", "int-placement", false);
		idle();
		assertEquals("[interstitial_displayed_callback, ad_impression_data_received_callback, interstitial_dismissed_callback]", names().toString());

		// Nothing cached: loaded, then shown.
		m_calls.clear();
		// Nothing is cached after the previous show, so this request loads first and then shows.
		iron_source.request_interstitial("int-alias", "int-placement", false);
		idle();
		assertEquals("[interstitial_loaded_callback, interstitial_displayed_callback, ad_impression_data_received_callback, interstitial_dismissed_callback]",
				names().toString());
	}

	@Test
	public void load_failure_509_is_a_possible_no_fill()
	{
		GCIronSourceAndroid iron_source = GCIronSourceAndroid.instance();
		iron_source.init("player-1", m_callback);
		// An empty app key makes the load fail with SDK code 509, which the plug-in reports as a
		// possible no-fill.
		iron_source.init_interstitial("");

		iron_source.request_interstitial("int-alias", "int-placement", false);
		idle();
		assertEquals("[interstitial_failed_to_load_callback]", names().toString());
		assertTrue(last(), last().contains("\"ERROR_CODE_GC\":\"ERROR_GC_POSSIBLE_NO_FILL\"") && last().contains("\"ERROR_CODE_SDK\":509"));
	}

	@Test
	public void offerwall_shows_only_after_init_with_a_callback()
	{
		GCIronSourceAndroid iron_source = GCIronSourceAndroid.instance();
		// The offer wall is set up, but the only init so far has a null callback, so the show
		// below must report nothing.
		iron_source.init_offerwall("app-key");
		iron_source.init("player-1", null);
		idle();
		iron_source.show_offerwall("ow-alias");
		idle();
		assertEquals("[]", names().toString());

		iron_source.init("player-1", m_callback);
		// A later null callback leaves the first in effect.
		iron_source.init("player-1", null);
		iron_source.show_offerwall("ow-alias");
		idle();
		assertEquals("[offerwall_displayed_callback, ad_impression_data_received_callback, offerwall_dismissed_callback]", names().toString());
		assertTrue(last(), last().contains("\"GC_PLACEMENT_ALIAS\":\"ow-alias\""));
	}

	private void banners(View view, List<IronSourceBannerLayout> found)
	{
		// Depth-first search that collects every banner layout under view.
		if (view instanceof IronSourceBannerLayout)
			found.add((IronSourceBannerLayout) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				banners(((ViewGroup) view).getChildAt(i), found);
	}

	/** The one banner in the window, checked to sit in the ad layout over the content, at the top or the bottom. */
	private IronSourceBannerLayout banner(boolean at_top)
	{
		List<IronSourceBannerLayout> found = new ArrayList<IronSourceBannerLayout>();
		banners(m_activity.getWindow().getDecorView(), found);
		assertEquals(1, found.size());
		// The banner's parent's parent must be the content view, so it sits in the ad layout over
		// the game.
		assertEquals(android.R.id.content, ((View) found.get(0).getParent().getParent()).getId());
		View decor = m_activity.getWindow().getDecorView();
		// Laying out the decor view at a fixed size makes positions checkable: a top banner starts
		// at y 0 and a bottom banner of height h starts at 1920 - h, so y plus h is 1920.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		int[] at = new int[2];
		found.get(0).getLocationInWindow(at);
		assertEquals(at_top ? 0 : 1920, at[1] + (at_top ? 0 : found.get(0).getHeight()));
		return found.get(0);
	}

	@Test
	public void banner_create_hide_show_refresh_destroy()
	{
		GCIronSourceAndroid iron_source = GCIronSourceAndroid.instance();
		iron_source.init("player-1", m_callback);
		iron_source.init_interstitial("app-key");

		// Position 0 puts the banner at the bottom and 1 at the top, as the banner(false) and
		// banner(true) checks show.
		iron_source.create_banner(0, "banner-alias");
		idle();
		assertEquals("[banner_loaded_callback, ad_impression_data_received_callback]", names().toString());
		IronSourceBannerLayout bottom = banner(false);

		iron_source.hide_banner();
		assertFalse(bottom.isShown());
		iron_source.show_banner();
		assertTrue(bottom.isShown());

		// Creating a second banner replaces the first, since banner() asserts exactly one in the
		// window.
		iron_source.create_banner(1, "banner-alias");
		idle();
		IronSourceBannerLayout top = banner(true);
		iron_source.refresh_banner();
		idle();
		// Refreshing puts a new banner layout in place of the old one.
		assertNotSame(top, banner(true));
		// Three loads: the bottom banner, the top banner and the refresh.
		assertEquals(3, Collections.frequency(names(), "banner_loaded_callback"));

		iron_source.destroy_banner();
		List<IronSourceBannerLayout> found = new ArrayList<IronSourceBannerLayout>();
		banners(m_activity.getWindow().getDecorView(), found);
		// After destroy_banner no banner layout is left in the window.
		assertEquals(0, found.size());
	}
}
