/*
 * Tests NativeLogger's filtering by level, its forwarding of warnings to a callback as JSON, and
 * its logcat output, read back from Robolectric's ShadowLog. reset_logger clears the logger's
 * static callback and initialised flag, sets the global level to ERROR with no per-system levels,
 * installs a callback that collects JSON in m_forwarded, and clears the log. Each test therefore
 * compares only its own output.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeLoggerTest extends PluginTestBase
{
	private final List<String> m_forwarded = new ArrayList<String>();

	@Before
	public void reset_logger() throws Exception
	{
		// Clearing both statics lets initialize install this test's collecting callback afresh.
		clear_static(NativeLogger.class, "m_callback_object");
		clear_static(NativeLogger.class, "m_is_native_logger_initialized");
		NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.ERROR.getValue());
		NativeLogger.update_system_statuses(new String[0], new String[0]);
		NativeLogger.initialize(json -> m_forwarded.add(json));
		ShadowLog.clear();
	}

	/** Logcat entries of the plug-in's tag as "type message". */
	private static List<String> logged()
	{
		List<String> result = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeLogger.MESSAGE_TAG))
		{
			result.add(item.type + " " + item.msg);
		}
		return result;
	}

	@Test
	public void global_and_system_levels_filter_and_warnings_reach_the_callback_as_json()
	{
		NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.DEBUG.getValue());
		// Names and levels are parallel arrays: Ads gets 3, Quiet gets 0 and the empty name gets
		// 4. So Ads drops level 2 but keeps level 3, and Quiet drops even level 4.
		NativeLogger.update_system_statuses(new String[] { "Ads", "Quiet", "" }, new String[] { "3", "0", "4" });
		ShadowLog.clear();

		NativeLogger.log_msg(1, "Default", "verbose below global");
		NativeLogger.log_msg(2, "", "debug kept");
		NativeLogger.log_msg(2, "Ads", "debug below system");
		NativeLogger.log_msg(3, "Ads", "ads warning");
		NativeLogger.log_msg(4, "Quiet", "system silenced");
		NativeLogger.log_msg(0, "Default", "level none");
		NativeLogger.log_msg(5, "Default", "out of range");
		NativeLogger.log_msg_from_game(3, "Game", "from game");
		NativeLogger.log_msg_from_game(2, "Ads", "game debug below system");

		// Each entry is the android.util.Log priority and then the text: level 2 logs at DEBUG
		// (3), and level 3 logs at WARN (5) with a "WARNING:" prefix and the system name. Level 1
		// falls below the global DEBUG, 0 and 5 are dropped, and the game's level-2 Ads message
		// falls below Ads' level of 3.
		assertEquals(Arrays.asList("3 DEBUG: debug kept", "5 WARNING: Ads: ads warning", "5 WARNING: Game: from game"), logged());
		// Only the Ads warning is forwarded. The game's warning and the debug line are not.
		assertEquals(1, m_forwarded.size());
		JsonObject json = JsonParser.parseString(m_forwarded.get(0)).getAsJsonObject();
		assertEquals("3", json.get(NativeLogger.JSON_KEY_LOG_LEVEL).getAsString());
		assertEquals("ads warning", json.get(NativeLogger.JSON_KEY_ERROR_MESSAGE).getAsString());
		assertEquals("Ads", json.get(NativeLogger.JSON_KEY_SYSTEM_IDENTIFIER).getAsString());

		NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.NONE.getValue());
		ShadowLog.clear();
		// With the global level at NONE, even ERROR is neither logged nor forwarded.
		NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "silenced");
		assertEquals(0, logged().size());
		assertEquals(1, m_forwarded.size());
	}

	@Test
	public void long_messages_are_split_and_log_raw_bypasses_the_levels()
	{
		NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.NONE.getValue());
		ShadowLog.clear();
		// new char[4000] is all '\0', and replace turns it into 4000 'a' characters.
		String a = new String(new char[4000]).replace('\0', 'a');
		// 8,004 characters come out as three parts of 4,000, 4,000 and 4, each prefixed with
		// [Message i/3]. Level 3 still logs at WARN despite the global NONE. The empty tag is
		// expected to fall back to MESSAGE_TAG.
		NativeLogger.log_raw(3, a + a + "tail", "");
		// Level 9 is outside the enum, yet it is logged under the given tag at priority 2
		// (VERBOSE), as the assertions below expect.
		NativeLogger.log_raw(9, "raw", "Other");

		assertEquals(Arrays.asList("5 [Message 1/3]: " + a, "5 [Message 2/3]: " + a, "5 [Message 3/3]: tail"), logged());
		assertEquals("raw", ShadowLog.getLogsForTag("Other").get(0).msg);
		assertEquals(2, ShadowLog.getLogsForTag("Other").get(0).type);
	}

	@Test
	public void trim_removes_the_given_characters_at_both_ends()
	{
		assertEquals("a-b", NativeLogger.trim("--a-b--", "-"));
		assertEquals("ab", NativeLogger.trim(" \tab\n", "\n\t "));
		assertEquals("", NativeLogger.trim("---", "-"));
		// With a null set of characters the string is expected back unchanged.
		assertEquals("-a", NativeLogger.trim("-a", null));
	}
}
