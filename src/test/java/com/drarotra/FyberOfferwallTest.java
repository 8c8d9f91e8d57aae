/*
 * Exercises the Fyber offer-wall plug-in under Robolectric, driving it through initialize, show,
 * reward and consent calls and checking what it sends to Unity and to the SDK. Before each test,
 * reset_fyber clears the plug-in singleton and the SDK settings by reflection and sets the message
 * target back to "DEFAULT". The tests then read outgoing Unity messages through sent(), which
 * splits each "object.method(value)" string and turns JSON values into maps so they compare with
 * tracking() or reward maps. Order matters: nothing is shown or rewarded before initialize, and
 * only an activity result for request code 7 produces the dismissed messages.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.user.User;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FyberOfferwallTest extends PluginTestBase
{
	/**
	 * Collects the ids passed to the transaction delegate; a repeated transaction or a server-side
	 * reward must leave it unchanged.
	 */
	private final List<String> m_transaction_ids = new ArrayList<String>();
	private GCFyberOfferwallAndroid m_fyber;

	@Before
	public void reset_fyber() throws Exception
	{
		// Clearing the singleton and the SDK's stored settings makes instance() build a fresh
		// plug-in, so no callback object, user id or started state carries over from an earlier
		// test.
		clear_static(GCFyberOfferwallAndroid.class, "s_instance");
		clear_static(Fyber.class, "s_settings");
		// The static message target is reset by reflection so every test starts from the same
		// target name, whatever an earlier set_callback_object call left behind.
		Field target = GCFyberOfferwallAndroid.class.getDeclaredField("s_message_target_object");
		target.setAccessible(true);
		target.set(null, "DEFAULT");
		m_fyber = GCFyberOfferwallAndroid.instance();
		// The method reference appends each id the plug-in reports to m_transaction_ids, so the
		// tests can see which transactions reached the game.
		m_fyber.set_transaction_delegate(m_transaction_ids::add);
	}

	/** The Unity messages as "object.method" followed by its value, JSON values parsed. */
	private static List<Object> sent()
	{
		List<Object> sent = new ArrayList<Object>();
		for (String message : messages())
		{
			// open is the first '(' and value is the text up to the last character, taken to be
			// ')'; for example "A.b(v)" yields "A.b" and "v".
			int open = message.indexOf('(');
			String value = message.substring(open + 1, message.length() - 1);
			sent.add(message.substring(0, open));
			// Only values starting with '{' are parsed, so plain strings such as
			// "FyberOfferwall_alias" stay strings while JSON payloads become maps that compare by
			// content with Map.of.
			sent.add(value.startsWith("{") ? new Gson().fromJson(value, Map.class) : value);
		}
		// Clearing the shared message list means each call returns only the messages sent since
		// the previous call.
		UnityPlayer.s_messages.clear();
		return sent;
	}

	/**
	 * Builds the expected tracking payload; event "Displayed" gives the event name
	 * "CoreTech:Monetization:Offerwall:Displayed" with alias "alias".
	 */
	private static Map<String, Object> tracking(String event)
	{
		return Map.of("GC_PROVIDER_NAME", "FyberOfferwall", "GC_PLACEMENT_ALIAS", "alias", "IS_OFFERWALL", true,
				"EVENT_NAME", "CoreTech:Monetization:Offerwall:" + event);
	}

	@Test
	public void offerwall_shows_and_its_close_comes_back_through_the_activity()
	{
		m_fyber.set_callback_object("Offerwall");
		// The asserted names still begin with "Offerwall", so setting an empty callback object
		// leaves the earlier name in effect.
		m_fyber.set_callback_object("");
		m_fyber.initialize("app", "player", "token");
		m_fyber.show_offerwall("alias");

		ShadowActivity.IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
		// Request code 7 is the one whose result the plug-in treats as the offer wall closing.
		assertEquals(7, started.requestCode);
		assertEquals(OfferWallRequester.ACTION_OFFER_WALL, started.intent.getAction());
		// The default of true makes the assert fail if the extra is absent, so the wall must be
		// told explicitly not to close on redirect.
		assertFalse(started.intent.getBooleanExtra(OfferWallRequester.EXTRA_CLOSE_ON_REDIRECT, true));
		assertEquals(Arrays.asList("Offerwall.incentivized_displayed_listener", "FyberOfferwall_alias",
				"Offerwall.track_incentivized_action_listener", tracking("Displayed")), sent());

		// Delivering a result for the started intent, whatever its data, yields the dismissed
		// message followed by its tracking event.
		shadowOf(m_activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("Offerwall.incentivized_dismissed_listener", "FyberOfferwall_alias",
				"Offerwall.track_incentivized_action_listener", tracking("Dismissed")), sent());

		// a result for another request code is not the offer wall's
		Intent other = new Intent("other");
		// A result for request code 8 must produce no message at all.
		m_activity.startActivityForResult(other, 8);
		shadowOf(m_activity).receiveResult(other, Activity.RESULT_OK, new Intent());
		assertEquals(List.of(), sent());
	}

	@Test
	public void before_initialize_nothing_is_shown_or_rewarded()
	{
		m_fyber.show_offerwall("alias");
		// Without initialize, neither call may start an activity or send a message.
		m_fyber.check_offerwall_account();
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
		assertEquals(List.of(), sent());
	}

	@Test
	public void new_coins_are_rewarded_once_per_transaction()
	{
		m_fyber.set_callback_object("Offerwall");
		m_fyber.initialize("app", "player", "token");
		m_fyber.initialize_offerwall(true, "none");
		m_fyber.check_offerwall_account();
		assertEquals(List.of(), sent());

		// client side: granted and tracked, the new transaction id goes to the game
		m_fyber.onSuccess(new VirtualCurrencyResponse(25, "t1"));
		// The second response repeats transaction t1, so the asserts below expect exactly one
		// grant and one tracking message.
		m_fyber.onSuccess(new VirtualCurrencyResponse(25, "t1"));
		// Rewards carry an empty alias and give the amount as a string, "25" for 25 coins.
		Map<String, Object> reward = Map.of("GC_PROVIDER_NAME", "FyberOfferwall", "GC_PLACEMENT_ALIAS", "",
				"IS_OFFERWALL", true, "REWARD_AMOUNT", "25");
		assertEquals(Arrays.asList("Offerwall.incentivized_reward_granted_listener", reward,
				"Offerwall.track_incentivized_reward_granted_listener", reward), sent());
		assertEquals(List.of("t1"), m_transaction_ids);

		// server side: only tracked
		m_fyber.initialize_offerwall(false, "t1");
		m_fyber.onSuccess(new VirtualCurrencyResponse(25, "t1"));
		m_fyber.onSuccess(new VirtualCurrencyResponse(10, "t2"));
		assertEquals(Arrays.asList("Offerwall.track_incentivized_reward_earned_listener", Map.of("GC_PROVIDER_NAME",
				"FyberOfferwall", "GC_PLACEMENT_ALIAS", "", "IS_OFFERWALL", true, "REWARD_AMOUNT", "10")), sent());
		assertEquals(List.of("t1"), m_transaction_ids);
	}

	@Test
	public void consent_and_user_id_reach_the_sdk()
	{
		m_fyber.initialize("app", "player", "token");
		// The SDK is started with neither completion nor reward notification turned on.
		assertFalse(Fyber.started_settings().m_notify_on_completion || Fyber.started_settings().m_notify_on_reward);
		SharedPreferences preferences = m_activity.getSharedPreferences(User.PREFERENCES, Context.MODE_PRIVATE);
		// Consent is written to the SDK's user preferences, and a later false overwrites an
		// earlier true.
		m_fyber.specify_gdpr_consent(true);
		assertTrue(preferences.getBoolean(User.KEY_GDPR_CONSENT, false));
		m_fyber.specify_gdpr_consent(false);
		assertFalse(preferences.getBoolean(User.KEY_GDPR_CONSENT, true));

		// A user id set after initialize is carried in the next offer wall intent.
		m_fyber.set_user_id("player2");
		m_fyber.show_offerwall("alias");
		Intent wall = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		assertEquals("player2", wall.getStringExtra(OfferWallRequester.EXTRA_USER_ID));
	}
}
