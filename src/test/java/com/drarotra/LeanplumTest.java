/*
 * Tests the Leanplum plug-in against the Leanplum SDK. Before each test the plug-in's variable map
 * and singleton are cleared and the SDK's start flags and variable cache reset, because the SDK
 * keeps its state in statics. Variables are keyed "name~~System.Type" and can only be defined
 * before the SDK starts; get_current_variable_values returns them as JSON. SDK work finishes
 * asynchronously, so await polls while running the main looper. queued reads the SDK's pending
 * requests by reflection, showing what would be sent, while one test also runs a local
 * LeanplumServer to see attributes reach the network.
 */
package com.drarotra;

import static org.junit.Assert.*;

import com.google.gson.JsonParser;
import com.leanplum.Leanplum;
import com.leanplum.internal.Constants;
import com.leanplum.internal.LeanplumEventDataManager;
import com.leanplum.internal.LeanplumInternal;
import com.leanplum.internal.VarCache;
import com.leanplum.standin.LeanplumServer;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.Callable;

public class LeanplumTest extends PluginTestBase
{
	@Before
	public void reset_leanplum() throws Exception
	{
		Field vars = GCLeanplumAndroid.class.getDeclaredField("s_variables_map");
		vars.setAccessible(true);
		// A fresh empty map replaces the plug-in's static map, so variables defined by an earlier
		// test are gone.
		vars.set(null, new HashMap<String, Object>());
		reset_sdk();
	}

	/** Leanplum keeps its state in statics: each init here starts it afresh. */
	private static void reset_sdk() throws Exception
	{
		clear_static(GCLeanplumAndroid.class, "s_instance");
		LeanplumInternal.setCalledStart(false);
		LeanplumInternal.setHasStarted(false);
		VarCache.reset();
	}

	private static boolean await(Callable<Boolean> done) throws Exception
	{
		// Up to 600 rounds of idle() plus a 50 ms sleep, about 30 seconds; the final check is
		// returned so the caller can assert it.
		for (int i = 0; i < 600 && !done.call(); i++)
		{
			idle();
			Thread.sleep(50);
		}
		return done.call();
	}

	/** The requests Leanplum keeps until its server takes them. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> queued(String action) throws Exception
	{
		// getEvents is private, so it is called by reflection, asking for up to 1000 stored
		// requests.
		Method get = LeanplumEventDataManager.class.getDeclaredMethod("getEvents", int.class);
		get.setAccessible(true);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> request : (List<Map<String, Object>>) get.invoke(LeanplumEventDataManager.sharedInstance(), 1000))
		{
			// Keeps only requests whose "action" field matches, such as "advance" or "track".
			if (action.equals(request.get("action"))) found.add(request);
		}
		return found;
	}

	@Test
	public void variables_are_defined_once_with_known_types() throws Exception
	{
		GCLeanplumAndroid leanplum = GCLeanplumAndroid.instance();
		// Before any variable is defined, the plug-in returns an empty string, not an empty JSON
		// object.
		assertEquals("", leanplum.get_current_variable_values());
		HashMap<String, Object> vars = new HashMap<String, Object>();
		vars.put("lives~~System.Int32", 3);
		vars.put("speed~~System.Single", 1.5f);
		vars.put("name~~System.String", "Bob");
		vars.put("on~~System.Boolean", true);
		// The System.Double entry is absent from the expected JSON, so only the Int32, Single,
		// String and Boolean types are defined.
		vars.put("big~~System.Double", 2.0);
		leanplum.init_variables(vars, null);
		HashMap<String, Object> again = new HashMap<String, Object>();
		again.put("lives~~System.Int32", 7);
		// Defining "lives" again with 7 leaves its first value of 3.
		leanplum.init_variables(again, null);
		assertEquals(JsonParser.parseString("{\"lives\":3,\"speed\":1.5,\"name\":\"Bob\",\"on\":true}"),
			JsonParser.parseString(leanplum.get_current_variable_values()));

		// The game's thread calls init and then init_variables: the start runs first, the variables are refused.
		Thread game = new Thread(() -> {
			leanplum.init("app", "key", false, "", "device-1", "", null, null);
			HashMap<String, Object> late = new HashMap<String, Object>();
			late.put("late~~System.Int32", 1);
			leanplum.init_variables(late, null);
		});
		game.start();
		game.join();
		idle();
		Field defined = GCLeanplumAndroid.class.getDeclaredField("s_variables_map");
		defined.setAccessible(true);
		assertFalse(((Map<?, ?>) defined.get(null)).containsKey("late"));
	}

	@Test
	public void init_reaches_both_callbacks_in_each_mode() throws Exception
	{
		LeanplumServer server = new LeanplumServer();
		Leanplum.setApiConnectionSettings("localhost:" + server.get_port(), "api", false);
		// Each row is development mode, user id and the "level" attribute value, or null for no
		// attributes.
		Object[][] modes = { { true, "", null }, { false, "user-2", null }, { true, "", 3 }, { false, "user-4", 4 } };
		for (Object[] mode : modes)
		{
			reset_sdk();
			// Earlier inits' handlers stay with the SDK: each init reports to its own list.
			List<String> calls = Collections.synchronizedList(new ArrayList<String>());
			GCLeanplumAndroid leanplum = GCLeanplumAndroid.instance();
			HashMap<String, Object> vars = new HashMap<String, Object>();
			vars.put("lives~~System.Int32", 3);
			leanplum.init_variables(vars, () -> calls.add("updated"));
			HashMap<String, Object> attributes = null;
			if (mode[2] != null)
			{
				attributes = new HashMap<String, Object>();
				attributes.put("level", mode[2]);
			}
			leanplum.init("app", "key", (Boolean) mode[0], "", "device-1", (String) mode[1], attributes, () -> calls.add("initialized"));
			assertTrue(Arrays.toString(mode) + calls, await(() -> calls.contains("initialized") && calls.contains("updated")));
			// The SDK's development-mode flag follows init's third argument.
			assertEquals(mode[0], Constants.isDevelopmentModeEnabled);
			if (!"".equals(mode[1])) assertEquals(mode[1], Leanplum.getUserId());
			// Backslashes are removed because the attributes are sent as escaped JSON text inside
			// the request.
			if (mode[2] != null) assertTrue(server.get_requests().toString().replace("\\", "").contains("\"level\":" + mode[2]));

			// Once started, new variables are refused.
			HashMap<String, Object> late = new HashMap<String, Object>();
			late.put("late~~System.Int32", 1);
			leanplum.init_variables(late, null);
			System.out.println("DBG " + leanplum.get_current_variable_values());
		assertFalse(leanplum.get_current_variable_values().contains("late"));
		}
		server.stop();
		// Points the SDK back at plain localhost without the stopped server's port.
		Leanplum.setApiConnectionSettings("localhost", "api", false);

		// An unchanged user id is skipped, a new one is set.
		GCLeanplumAndroid.instance().set_user_id("user-4");
		GCLeanplumAndroid.instance().set_user_id("user-5");
		assertTrue(await(() -> queued("getVars").size() > 0));
		List<Map<String, Object>> set = queued("setUserAttributes");
		assertEquals(1, set.size());
		assertEquals("user-5", set.get(0).get("newUserId"));
	}

	@Test
	public void state_events_attributes_and_timeouts_reach_the_sdk() throws Exception
	{
		GCLeanplumAndroid leanplum = GCLeanplumAndroid.instance();
		leanplum.init("app", "key", false, "", "device-1", "", null, null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("p", 1);
		// An empty map and null both send no params, while a non-empty map is sent as JSON text,
		// as the expected table below shows.
		leanplum.advance_to_state("s1", "", new HashMap());
		leanplum.advance_to_state("s2", "info", null);
		leanplum.advance_to_state("s3", "", params);
		leanplum.advance_to_state("s4", "info", params);
		// Empty attributes send nothing, so only the call with params queues a request.
		leanplum.set_user_attributes(new HashMap());
		leanplum.set_user_attributes(params);
		leanplum.track_event("won", 2.0, params);
		leanplum.set_pause_state(true);
		// Pausing and resuming each queue one request.
		leanplum.set_pause_state(false);
		leanplum.request_new_values_from_server();
		// The negative timeout ends up as 0 and the download timeout as 30.
		leanplum.set_variable_download_network_timeout(-5, 30);
		assertEquals(0, Constants.NETWORK_TIMEOUT_SECONDS);
		assertEquals(30, Constants.NETWORK_TIMEOUT_SECONDS_FOR_DOWNLOADS);

		assertTrue(await(() -> queued("getVars").size() > 0 && queued("advance").size() == 4 && queued("track").size() == 1 && queued("resumeState").size() == 1));
		List<Map<String, Object>> advances = queued("advance");
		// Each row is the state, the info and the params JSON expected for one advance, in call
		// order.
		String[][] expected = { { "s1", "", null }, { "s2", "info", null }, { "s3", "", "{\"p\":1}" }, { "s4", "info", "{\"p\":1}" } };
		for (int i = 0; i < 4; i++)
		{
			assertEquals(expected[i][0], advances.get(i).get("state"));
			assertEquals(expected[i][1], advances.get(i).get("info"));
			assertEquals(expected[i][2], advances.get(i).get("params"));
		}
		List<Map<String, Object>> attributes = queued("setUserAttributes");
		assertEquals(1, attributes.size());
		assertEquals("{\"p\":1}", attributes.get(0).get("userAttributes"));
		assertEquals("won", queued("track").get(0).get("event"));
		assertEquals(1, queued("pauseState").size());
	}
}
