/*
 * Filters log messages by level and per-system threshold, writes them to logcat, and forwards
 * warnings and errors as JSON to a registered callback. log and log_msg check the global level
 * from set_log_level and then any per-system level from update_system_statuses. They build a
 * "LEVEL: system: message" line and pass it to process_log_msg, which splits long text into
 * logcat-sized pieces. log_msg_from_game applies the same filters without the callback, and
 * log_raw skips filtering. All state is static and shared by every caller.
 */
package com.drarotra;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;

public class NativeLogger
{
	public static final String CORE_TECH_SYSTEM_IDENTIFIER = "CoreTech";
	public static final String DEFAULT_SYSTEM_IDENTIFIER = "Default";
	public static final String JSON_KEY_ERROR_MESSAGE = "GC_ERROR_MESSAGE";
	public static final String JSON_KEY_LOG_LEVEL = "GC_LOG_LEVEL";
	public static final String JSON_KEY_SYSTEM_IDENTIFIER = "GC_SYSTEM_IDENTIFIER";
	/**
	 * Longest text passed to logcat in one call; process_log_msg splits longer messages.
	 */
	private static final int LOGCAT_MESSAGE_LIMIT = 4000;
	public static final String MESSAGE_TAG = "DraroTra";
	private static final String PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
	public static final String SYSTEM_IDENTIFIER = CORE_TECH_SYSTEM_IDENTIFIER + ".DebugManager";

	/**
	 * Global threshold: messages whose level value is below it are dropped. It starts at ERROR, so
	 * only errors pass until set_log_level lowers it.
	 */
	private static LOG_LEVEL s_log_level = LOG_LEVEL.ERROR;
	/**
	 * Array index equals level value, because the enum order matches getValue (NONE 0 through
	 * ERROR 4). So an int level from 0 to 4 maps straight to its constant.
	 */
	private static LOG_LEVEL[] s_logging_levels = LOG_LEVEL.values();
	/**
	 * Per-system thresholds keyed by system identifier; update_system_statuses replaces them all
	 * at once.
	 */
	private static HashMap<String, Integer> s_system_statuses = new HashMap<String, Integer>();

    public enum LOG_LEVEL
    {
      NONE(0),
      VERBOSE(1),
      DEBUG(2),
      WARNING(3),
      ERROR(4);

      private int level;
      LOG_LEVEL(int level) { this.level = level; }
      public int getValue() { return this.level; }
    }

	/**
	 * The exception is thrown inside a Runnable posted to the UI thread, so it surfaces there
	 * while this method returns to its caller at once.
	 */
	public static void fatal_assert(final String message)
	{
		get_activity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				throw new RuntimeException((message != null) ? message : "NativeLogger: fatal_assert: Assertion failed with an unknown error; null string passed to NativeLogger.fatal_assert");
			}
		});
	}

	private static Activity s_activity = null;

	/**
	 * Reads the static field currentActivity of the player class by reflection and caches it. On
	 * failure it logs and returns null, retrying on the next call.
	 */
	public static Activity get_activity()
	{
		if (s_activity == null)
		{
			try
			{
				Class unity_player_class = get_player_class();
				Field activity_field = unity_player_class.getField("currentActivity");
				s_activity = (Activity) activity_field.get(unity_player_class);
			}
			catch (Exception e)
			{
				log(LOG_LEVEL.ERROR, "Native Utilities: Error getting currentActivity: " + e.getMessage());
			}
		}

		return s_activity;
	}

	private static Class<?> s_unity_player_class = null;

	private static Class<?> get_player_class()
	{
		if (s_unity_player_class == null)
		{
			try
			{
				s_unity_player_class = Class.forName(PLAYER_CLASS_NAME);
			}
			catch (ClassNotFoundException e)
			{
				log(LOG_LEVEL.ERROR, "NativeLogger: get_player_class: Error getting player class: " + e.getMessage());
			}
		}
		return s_unity_player_class;
	}


    private static GCNativeLoggerAndroidCallback m_callback_object = null;
	private static boolean m_is_native_logger_initialized = false;

    /**
     * Initialization happens once. A null callback is refused and leaves the logger uninitialized,
     * so a later call with a real callback can still succeed.
     */
    public static void initialize(GCNativeLoggerAndroidCallback callback_object)
    {
        if (m_is_native_logger_initialized)
      	{
      	  log(LOG_LEVEL.DEBUG, "NativeLogger has already been initialized.");
      	  return;
      	}

        log(LOG_LEVEL.DEBUG, "NativeLogger initialize call received.");

      	if (callback_object == null)
      	{
      	  log(LOG_LEVEL.ERROR, "NativeLogger initialize received a null callback_object.  Native level errors will not be displayed through the in game error display without it.");

      	  return;
      	}

        m_callback_object = callback_object;

      	m_is_native_logger_initialized = true;
    }

	public static void log(LOG_LEVEL level, String message)
	{
		log_msg(level.getValue(), message);
	}

    private static void log_internal(LOG_LEVEL level, String msg, String tag)
    {
      switch (level)
      {
        case VERBOSE:
          Log.v(tag, msg);
          break;
        case DEBUG:
          Log.d(tag, msg);
          break;
        case WARNING:
          Log.w(tag, msg);
          break;
        case ERROR:
          Log.e(tag, msg);
          break;
        case NONE:
          break;
        default:
          break;
      }
    }

	public static void log_msg(int level, String message)
	{
		log_msg(level, DEFAULT_SYSTEM_IDENTIFIER, message);
	}

	/**
	 * Filters in this order: logging off, level outside 0 to 4, empty identifier replaced with
	 * Default, below the global level, then the per-system level. Example: with the global level
	 * at WARNING (3) and system "Net" set to 4, a level 3 "Net" message passes the global check
	 * but is dropped because 3 < 4.
	 */
	public static void log_msg(int level, String system_identifier, String message)
	{
		if (s_log_level == LOG_LEVEL.NONE)
		{
			return;
		}

		if (level <= -1 || level >= s_logging_levels.length)
		{
			return;
		}

		if (TextUtils.isEmpty(system_identifier))
		{
			system_identifier = DEFAULT_SYSTEM_IDENTIFIER;
		}

		if (level < s_log_level.getValue())
		{
			return;
		}

        //System-specific checking
		if (s_system_statuses.containsKey(system_identifier))
		{
			int system_level = s_system_statuses.get(system_identifier);

			if (system_level == LOG_LEVEL.NONE.getValue() || level < system_level)
			{
				return;
			}
		}

        //Update the native logic error handler if the log msg level is a warning or above.
        if (m_callback_object != null && level >= LOG_LEVEL.WARNING.getValue())
        {
          // Only messages that pass every filter and are WARNING or ERROR reach the callback,
          // carrying their level, text and system identifier.
          HashMap<String, String> logic_error_json = new HashMap<String, String>();

          logic_error_json.put(JSON_KEY_LOG_LEVEL, String.valueOf(level));
          logic_error_json.put(JSON_KEY_ERROR_MESSAGE, message);
          logic_error_json.put(JSON_KEY_SYSTEM_IDENTIFIER, system_identifier);

          Gson gson = new Gson();

          String logic_error_json_string = gson.toJson(logic_error_json);

          m_callback_object.native_logic_error_log_callback(logic_error_json_string);
        }

		LOG_LEVEL log_level = s_logging_levels[level];

		// Default-system messages omit the identifier, for example "ERROR: text" versus "ERROR:
		// Net: text".
		if (system_identifier.equals(DEFAULT_SYSTEM_IDENTIFIER))
		{
			message = log_level.toString() + ": " + message;
		}
		else
		{
			message = log_level.toString() + ": " + system_identifier + ": " + message;
		}

		process_log_msg(log_level, message, MESSAGE_TAG);
	}

	/**
	 * Uses the same filtering and formatting as log_msg but never calls the error callback.
	 */
	public static void log_msg_from_game(int level, String system_identifier, String message)
	{
		if (s_log_level == LOG_LEVEL.NONE)
		{
			return;
		}

		if (level <= -1 || level >= s_logging_levels.length)
		{
			return;
		}

		if (TextUtils.isEmpty(system_identifier))
		{
			system_identifier = DEFAULT_SYSTEM_IDENTIFIER;
		}

		if (level < s_log_level.getValue())
		{
			return;
		}

		//System-specific checking
		if (s_system_statuses.containsKey(system_identifier))
		{
			int system_level = s_system_statuses.get(system_identifier);

			if (system_level == LOG_LEVEL.NONE.getValue() || level < system_level)
			{
				return;
			}
		}

		LOG_LEVEL log_level = s_logging_levels[level];

		if (system_identifier.equals(DEFAULT_SYSTEM_IDENTIFIER))
		{
			message = log_level.toString() + ": " + message;
		}
		else
		{
			message = log_level.toString() + ": " + system_identifier + ": " + message;
		}

		process_log_msg(log_level, message, MESSAGE_TAG);
	}


	/**
	 * Skips all level filtering. An out-of-range level becomes VERBOSE and an empty tag becomes
	 * MESSAGE_TAG.
	 */
	public static void log_raw(int level, String message, String message_tag)
	{
		if (level <= -1 || level >= s_logging_levels.length)
		{
			level = LOG_LEVEL.VERBOSE.getValue();
		}

		LOG_LEVEL log_level = s_logging_levels[level];

		if (TextUtils.isEmpty(message_tag))
		{
			message_tag = MESSAGE_TAG;
		}

		process_log_msg(log_level, message, message_tag);
	}

	// Writes a message at verbose level with the default tag.
	public static void log_raw(String message)
	{
		log_raw(LOG_LEVEL.VERBOSE.getValue(), message, null);
	}

	public static void log_raw(String message, String message_tag)
	{
		log_raw(LOG_LEVEL.VERBOSE.getValue(), message, message_tag);
	}



	/**
	 * Chunk count is length / 4000, rounded up. For example, a 9000-character message logs as
	 * 4000, 4000 and 1000 characters, each prefixed "[Message n/3]: ".
	 */
	private static void process_log_msg(LOG_LEVEL log_level, String message, String message_tag)
	{
		if(message.length() <= LOGCAT_MESSAGE_LIMIT)
		{
			log_internal(log_level, message, message_tag);
		}
		else
		{
			int message_index = 0;
			String sub_msg_count_prefix = "";
			StringBuilder buffer = new StringBuilder(LOGCAT_MESSAGE_LIMIT + 20);
			int total_sub_messages = (message.length() + LOGCAT_MESSAGE_LIMIT - 1) / LOGCAT_MESSAGE_LIMIT;

			while(message_index < total_sub_messages)
			{
				int min_range = message_index * LOGCAT_MESSAGE_LIMIT;
				int max_range = (message_index + 1) * LOGCAT_MESSAGE_LIMIT;

				sub_msg_count_prefix = "[Message " + (message_index + 1) + "/" + total_sub_messages + "]: ";

				buffer.append(sub_msg_count_prefix);

				// The last piece takes whatever text remains, because max_range can run past the
				// end of the message.
				if(max_range < message.length())
				{
					buffer.append(message.substring(min_range, max_range));
				}
				else
				{
					buffer.append(message.substring(min_range));
				}

				log_internal(log_level, buffer.toString(), message_tag);
				// The buffer is cleared after each piece, so every logged chunk carries only its
				// own prefix and text.
				buffer.setLength(0);
				message_index++;
			}
		}
	}

	/**
	 * Ignores out-of-range values and an unchanged level. Otherwise it announces the change with
	 * Log.i directly, so that line bypasses the filters.
	 */
	public static void set_log_level(int level)
	{
		if (level <= -1 || level >= s_logging_levels.length)
		{
			return;
		}

		LOG_LEVEL current_log_level = s_logging_levels[level];
		if (current_log_level == s_log_level)
		{
			return;
		}

		Log.i(MESSAGE_TAG, "NativeLogger: set_log_level: Replacing Native Logger level:" + s_log_level.toString() + " with " + current_log_level.toString());
		s_log_level = current_log_level;
	}

	/**
	 * Removes any characters found in trim_chars from both ends of str. For example, trim("--ab-",
	 * "-") gives "ab". If every character is in trim_chars the result is "", and null or empty
	 * inputs are returned unchanged.
	 */
	public static String trim(String str, String trim_chars)
	{
		if (str == null || str.length() == 0 || trim_chars == null || trim_chars.length() == 0)
		{
			return str;
		}

		int len = str.length();
		int start = 0;

		// Find first char that doesn't need to be trimmed.
		while (start != len && trim_chars.indexOf(str.charAt(start)) != -1)
		{
			start++;
		}

		if (start == len)
		{
			return "";
		}

		int i = str.length();

		// Find last char that doesn't need to be trimmed.
		while (i != start && trim_chars.indexOf(str.charAt(i - 1)) != -1)
		{
			i--;
		}

		return str.substring(start, i);
	}

	/**
	 * Both arrays must be non-null and the same length, or nothing changes. The old map is cleared
	 * first and empty identifiers are skipped. An unparsable status falls back to the current
	 * global level value.
	 */
	public static void update_system_statuses(String[] system_identifiers, String[] system_statuses)
	{
		if (system_identifiers == null || system_statuses == null || system_identifiers.length != system_statuses.length)
		{
			return;
		}

		s_system_statuses.clear();

		for (int i = 0; i < system_identifiers.length; ++i)
		{
			if (!TextUtils.isEmpty(system_identifiers[i]))
			{
				int status = s_log_level.getValue();
				try
				{
					status = Integer.parseInt(system_statuses[i]);
				}
				catch (NumberFormatException nfe)
				{
					log(LOG_LEVEL.ERROR, "NativeLogger: update_system_statuses: Could not parse log level int value from: " + system_statuses[i]);
				}

				s_system_statuses.put(system_identifiers[i], status);
			}
		}
	}
}
