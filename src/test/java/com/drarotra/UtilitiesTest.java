/*
 * Tests the plug-in's utility classes against the activity that PluginTestBase starts. It covers
 * Unity messaging and MD5, MarketUtilities against a shadow package manager,
 * AndroidBroadcastHandler's forwarding to Unity and its receiver flags, GCNetworkState's
 * connectivity callback, GCAutomation's signature gate, and the factory methods of
 * ReportFragmentApiModelOutline0. Each test first arranges Robolectric shadows (installed
 * packages, resolvable intents, network capabilities, a settings file). It then reads back what
 * the code started, sent to Unity or logged.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.slice.Slice;
import android.app.slice.SliceSpec;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;

import androidx.lifecycle.ReportFragmentApiModelOutline0;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UtilitiesTest extends PluginTestBase
{
	@Test
	public void send_message_reaches_unity_and_md5_is_lowercase_hex()
	{
		// The base class's setup has already made the started activity the one NativeUtilities
		// returns.
		assertSame(m_activity, NativeUtilities.get_activity());
		// The two-argument form sends to NativeUtilitiesCallbackManager, as the recorded
		// "object.method(value)" string shows.
		NativeUtilities.send_message("onDone", "1");
		NativeUtilities.send_message("Shop", "onBought", "gem");
		assertEquals(Arrays.asList("NativeUtilitiesCallbackManager.onDone(1)", "Shop.onBought(gem)"), messages());
		// These are the standard MD5 digests of the empty string and the fox sentence, written as
		// 32 lowercase hex digits.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", NativeUtilities.md5_hash(""));
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", NativeUtilities.md5_hash("The quick brown fox jumps over the lazy dog"));
	}

	@Test
	public void market_finds_and_launches_an_installed_app_else_opens_the_store()
	{
		ShadowPackageManager pm = shadowOf(m_activity.getPackageManager());
		// Only com.example.other gets an activity that answers MAIN with the LAUNCHER category,
		// which is what lets it be launched.
		pm.installPackage(package_info("com.example.other"));
		ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		assertTrue(MarketUtilities.is_application_installed("com.example.other"));
		assertFalse(MarketUtilities.is_application_installed("com.example.missing"));

		MarketUtilities.launch_application("com.example.other", true);
		Intent started = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(main, started.getComponent());
		// The launch is expected to start a new task.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// With false, a missing app starts nothing. The same call with true below opens the store.
		MarketUtilities.launch_application("com.example.missing", false);
		assertNull(shadowOf(m_activity).getNextStartedActivity());

		// Only activities that resolve can be started: first a store app, then only a browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The expected store link is the market: scheme with details?id=<package>, and the web
		// form is the fallback.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.missing"));
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.missing"));
		pm.addResolveInfoForIntent(market, new ResolveInfo());
		pm.addResolveInfoForIntent(web, new ResolveInfo());
		MarketUtilities.launch_application("com.example.missing", true);
		assertEquals(market.getData(), shadowOf(m_activity).getNextStartedActivity().getData());
		// With the market intent no longer resolving, only the web link remains, so open_market
		// must fall back to it.
		pm.setResolveInfosForIntent(market, Collections.emptyList());
		MarketUtilities.open_market("com.example.missing");
		assertEquals(web.getData(), shadowOf(m_activity).getNextStartedActivity().getData());
	}

	/**
	 * A PackageInfo with only the package name set is enough for installPackage. The toolkit test
	 * adds signatures to it.
	 */
	private static PackageInfo package_info(String package_name)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = package_name;
		return info;
	}

	@Test
	public void broadcasts_forward_json_data_and_single_use_targets_are_dropped()
	{
		AndroidBroadcastHandler handler = AndroidBroadcastHandler.instance();
		// The last argument true marks a single-use target, so game.ONCE delivers only its n:0
		// payload.
		handler.add_intent_receiver("game.ONCE", "Inbox", "onOnce", true);
		handler.add_intent_receiver("game.ALWAYS", "Inbox", "onAlways", false);
		// A target with an empty method name must yield no Unity message at all.
		handler.add_intent_receiver("game.NO_METHOD", "Inbox", "", false);
		for (int i = 0; i < 2; i++)
		{
			handler.broadcast_intent("game.ONCE", "{\"n\":" + i + "}");
			handler.broadcast_intent("game.ALWAYS", "{\"n\":" + i + "}");
			handler.broadcast_intent("game.NO_METHOD", "{}");
			// Running idle() inside the loop delivers each round before the next one is sent, so
			// the n:0 messages come before n:1.
			idle();
		}
		// Three messages in all: ONCE once, ALWAYS twice and NO_METHOD never.
		assertEquals(Arrays.asList("Inbox.onOnce({\"n\":0})", "Inbox.onAlways({\"n\":0})", "Inbox.onAlways({\"n\":1})"), messages());
		// Other apps' broadcasts don't reach the game.
		List<Integer> flags = new ArrayList<Integer>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(m_activity.getApplication()).getRegisteredReceivers())
		{
			if (wrapper.broadcastReceiver == handler) flags.add(wrapper.flags);
		}
		// Exactly two of the application's registrations use the handler, and both carry
		// RECEIVER_NOT_EXPORTED.
		assertEquals(Collections.nCopies(2, Context.RECEIVER_NOT_EXPORTED), flags);
	}

	@Test
	public void network_state_reports_only_validated_networks_through_the_callback() throws Exception
	{
		// Reports land in a thread-safe queue. The second check waits up to five seconds for one.
		final LinkedBlockingQueue<Boolean> states = new LinkedBlockingQueue<Boolean>();
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = cm.getActiveNetwork();
		// The network has INTERNET but not VALIDATED, so the report made on initialize is false.
		NetworkCapabilities internet_only = ShadowNetworkCapabilities.newInstance();
		shadowOf(internet_only).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(network, internet_only);

		GCNetworkState.instance().initialize(is_connected -> states.add(is_connected));
		// poll() without a timeout: the false report must already be there when initialize
		// returns.
		assertEquals(Boolean.FALSE, states.poll());

		// Android reports the network validated: the registered callback triggers a recheck.
		NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
		shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(cm).setNetworkCapabilities(network, validated);
		// onAvailable is called by hand on each callback that GCNetworkState registered, standing
		// in for Android's notice.
		for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
		{
			callback.onAvailable(network);
		}
		// VALIDATED alone, without INTERNET, must now give true.
		assertEquals(Boolean.TRUE, states.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void automation_stays_off_behind_the_qatoolkit_signature_check() throws Exception
	{
		// Settings that enable automation, and a QA toolkit signed by someone else: the
		// fingerprint check fails, so the settings are never read.
		File settings = new File(GCAutomation.get_qatoolkit_path(), "QAToolkit.settings");
		settings.getParentFile().mkdirs();
		Files.write(settings.toPath(), "{\"AutomationEnabled\": true}".getBytes());
		PackageInfo toolkit = package_info("com.drarotra.qatoolkit");
		// A made-up signature, so the toolkit's fingerprint fails the check.
		toolkit.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("0123456789abcdef") };
		shadowOf(m_activity.getPackageManager()).installPackage(toolkit);

		// The single log call must leave exactly one line under the GCAutomation tag: the
		// not-enabled notice.
		GCAutomation.log("level_start", Collections.singletonMap("level", 3));
		assertFalse(GCAutomation.is_enabled());
		assertFalse(GCAutomation.is_qatoolkit_available());
		assertEquals(1, ShadowLog.getLogsForTag("GCAutomation").size());
		assertEquals("Automation is NOT enabled!", ShadowLog.getLogsForTag("GCAutomation").get(0).msg);
	}

	@Test
	public void kotlin_factories_return_new_objects_each_call() throws Exception
	{
		Slice slice = new Slice.Builder(Uri.parse("content://game/slice"), new SliceSpec("game", 1)).build();
		// Both factories must hand back the very Slice they were given.
		assertSame(slice, ReportFragmentApiModelOutline0.newAction(slice).getSlice());
		assertSame(slice, ReportFragmentApiModelOutline0.newCreateEntry(slice).getSlice());
		assertNotSame(ReportFragmentApiModelOutline0.newAction(slice), ReportFragmentApiModelOutline0.newAction(slice));
		// invoke(null) needs these methods to be static and to take no arguments. Each one is
		// called twice, and the two results must be different objects.
		for (Method factory : ReportFragmentApiModelOutline0.class.getMethods())
		{
			if (factory.getName().endsWith("Builder"))
			{
				assertNotSame(factory.getName(), factory.invoke(null), factory.invoke(null));
			}
		}
	}
}
