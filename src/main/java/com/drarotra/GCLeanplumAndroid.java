/*
 * Bridges a C# caller to the Leanplum SDK through one shared instance. onCreate gives Leanplum the
 * application context and lifecycle callbacks. init then configures and starts Leanplum on the UI
 * thread and reports start completion through the C# callback. init_variables defines typed A/B
 * variables into the static map, which get_current_variable_values reads back as JSON. Variables
 * have to be defined before init's UI-thread work runs, because that work sets the flag that makes
 * init_variables refuse further definitions; when downloaded values change, on_variables_updated
 * tells the A/B callback.
 */
package com.drarotra;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.Var;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.StartCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.HashMap;
import java.util.Map;

public class GCLeanplumAndroid
{
	private static GCLeanplumAndroid s_instance = null;
	/**
	 * Maps each variable name to the Leanplum Var defined for it. Only init_variables fills it, on
	 * the UI thread, and get_current_variable_values reads it, so each name is defined at most
	 * once per process.
	 */
	private static HashMap<String, Object> s_variables_map = new HashMap<String, Object>();

	/**
	 * Separates the variable name from the C# type name in keys passed to init_variables. The four
	 * type-name constants below are the only types init_variables accepts.
	 */
	private final String NAME_DATA_TYPE_SPLIT_FORMAT = "~~";
	private final String SYSTEM_TYPE_INT = "System.Int32";
	private final String SYSTEM_TYPE_FLOAT = "System.Single";
	private final String SYSTEM_TYPE_BOOL = "System.Boolean";
	private final String SYSTEM_TYPE_STRING = "System.String";

	/**
	 * Set at the end of init's UI-thread work, after Leanplum.start has been called; once it is
	 * true, init_variables defines nothing more.
	 */
	private boolean m_has_inited = false;
	private GCLeanplumAndroidCallback m_c_sharp_callback_object = null;
	private GCLeanplumABTestAndroidCallback m_ab_test_c_sharp_callback_object = null;

	// singleton accessor
	public static GCLeanplumAndroid instance()
	{
		if (s_instance == null)
		{
			s_instance = new GCLeanplumAndroid();
		}
		return s_instance;
	}
	
	/**
	 * Static setup that takes the activity from NativeUtilities, gives Leanplum its application
	 * context, registers activity lifecycle callbacks on the application and hands this class to
	 * Leanplum's variable parser.
	 */
	public static void onCreate(Bundle savedInstanceState)
	{
		Log.v(NativeLogger.MESSAGE_TAG, "GCLeanplumAndroid: onCreate: Setting up initial Leanplum SDK.");
		
		Activity current_activity = NativeUtilities.get_activity();

		// Leanplum is given the application context.
		Leanplum.setApplicationContext(current_activity.getApplicationContext());
        LeanplumActivityHelper.enableLifecycleCallbacks(current_activity.getApplication());
		Parser.parseVariables(GCLeanplumAndroid.class);
	}
	
	/**
	 * Runs from the variables-changed handler registered in init. If no A/B callback was passed to
	 * init_variables, it only logs.
	 */
	private void on_variables_updated()
	{
		NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCLeanplumAndroid: on_variables_updated: New variable values downloaded.");
		if (m_ab_test_c_sharp_callback_object != null)
		{
			m_ab_test_c_sharp_callback_object.on_variables_updated_event();
		}
	}

	/**
	 * Picks the advanceTo overload from which extras are present, leaving out info that is null or
	 * empty and params that are null or empty. For example, info "level_3" with an empty map calls
	 * advanceTo(state_name, info).
	 */
	public void advance_to_state(String state_name, String info, HashMap params)
	{
		boolean info_valid = !TextUtils.isEmpty(info);
		boolean param_valid = (params != null && !params.isEmpty());

		if (info_valid && param_valid)
		{
			Leanplum.advanceTo(state_name, info, params);
		}
		else if (info_valid)
		{
			Leanplum.advanceTo(state_name, info);
		}
		else if (param_valid)
		{
			Leanplum.advanceTo(state_name, params);
		}
		else
		{
			Leanplum.advanceTo(state_name);
		}

	}

	/**
	 * Returns an empty string when no variables are defined. Otherwise it copies each Var's
	 * current value into a fresh name-to-value map and serialises it with Gson; for example, a
	 * float "speed" holding 1.5 gives {"speed":1.5}.
	 */
	public String get_current_variable_values()
	{
		NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCLeanplumAndroid: get_variable_values: Getting current variable state.");

		String var_json = "";

		if (GCLeanplumAndroid.s_variables_map != null && !GCLeanplumAndroid.s_variables_map.isEmpty())
		{
			HashMap<String, Object> values_map = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry: s_variables_map.entrySet())
			{
				String key = entry.getKey();
				// Every value in the map is a Var put there by init_variables, so the raw cast
				// holds.
				Var<Object> val = (Var)entry.getValue();
				Object val_object = val.value();
				values_map.put(key, val_object);
			}
			Gson gson = new Gson();
			var_json = gson.toJson(values_map);
		}

		return var_json;
	}

	/**
	 * Stores the C# callback at once, then does all Leanplum setup inside a Runnable posted to the
	 * UI thread, where the other arguments are read.
	 */
	public void init(String app_id, String production_type_key, boolean is_dev_build, String variable_value_download_mode, String user_uuid, String user_long_uuid, HashMap user_attributes_map, GCLeanplumAndroidCallback c_sharp_callback_object)
	{
		m_c_sharp_callback_object = c_sharp_callback_object;

		NativeUtilities.get_activity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (is_dev_build)
				{
					Leanplum.enableVerboseLoggingInDevelopmentMode();
				}

				// Device id and app id are set before start is called, and dev builds register the
				// development-mode app id instead of the production one.
				Leanplum.setDeviceId(user_uuid);
				if (is_dev_build)
				{
					Leanplum.setAppIdForDevelopmentMode(app_id, production_type_key);
				}
				else
				{
					Leanplum.setAppIdForProductionMode(app_id, production_type_key);
				}

				// Both handlers are registered before start is called, so they are in place when
				// start responds and when variables change.
				Leanplum.addStartResponseHandler(new StartCallback()
				{
					@Override
					public void onResponse(boolean success)
					{
						NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCLeanplumAndroid: Leanplum start finished. Success: " + success);
						if (m_c_sharp_callback_object != null)
						{
							m_c_sharp_callback_object.on_system_initialized_event();
						}
					}
				});
				
					Leanplum.addVariablesChangedAndNoDownloadsPendingHandler(new VariablesChangedCallback() {
					@Override
					public void variablesChanged() {
						on_variables_updated();
					}
				});

				NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCLeanplumAndroid: Leanplum start calling.");

				// Chooses among four start overloads: a non-empty user_long_uuid is passed as the
				// user id, and a non-empty attribute map is passed as attributes. For example, an
				// empty uuid with two attributes calls start(activity, attributes).
				if (TextUtils.isEmpty(user_long_uuid))
				{
					if (user_attributes_map == null || user_attributes_map.isEmpty())
					{
						Leanplum.start(NativeUtilities.get_activity());
					}
					else
					{
						Leanplum.start(NativeUtilities.get_activity(), user_attributes_map);
					}
				}
				else
				{
					if (user_attributes_map == null || user_attributes_map.isEmpty())
					{
						Leanplum.start(NativeUtilities.get_activity(), user_long_uuid);
					}
					else
					{
						Leanplum.start(NativeUtilities.get_activity(), user_long_uuid, user_attributes_map);
					}
				}

				// Set only after start has been called, so an init_variables Runnable posted after
				// this one finds the flag true and is rejected.
				m_has_inited = true;
			}
		});
	}

	/**
	 * Stores the A/B callback even when the map is null or empty, and in that case returns without
	 * defining anything. Otherwise the definitions run on the UI thread, in post order relative to
	 * init's setup Runnable.
	 */
	public void init_variables(HashMap<String, ?> incoming_variables_map, GCLeanplumABTestAndroidCallback c_sharp_callback_object)
	{
		m_ab_test_c_sharp_callback_object = c_sharp_callback_object;

		if (incoming_variables_map == null || incoming_variables_map.isEmpty())
		{
			return;
		}

		NativeUtilities.get_activity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked on the UI thread, after any start that init posted before this call.
				if (m_has_inited)
				{
					NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCLeanplumAndroid: init_variables: Cannot set new variables after Leanplum has been Inited.");
					return;
				}

				for (Map.Entry<String, ?> entry : incoming_variables_map.entrySet())
				{
					// Keys are "<name>~~<C# type name>"
					String key = entry.getKey();
					// The limit of 2 splits at the first separator only, so "speed~~System.Single"
					// gives the name "speed" and the type "System.Single". Each key needs the
					// separator for index 1 to exist.
					String[] key_array = key.split(NAME_DATA_TYPE_SPLIT_FORMAT, 2);

					String variable_name = key_array[0];
					String data_type = key_array[1];

					// Check to see if we've already created this variable. If we have, don't do it again.
					if (s_variables_map.containsKey(variable_name))
					{
						NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCLeanplumAndroid: init_variables: Setting a variable that has already been created: " + variable_name);
						continue;
					}

					Var var = null;
					// The value's Java type has to match the C# type name, because it is cast to
					// String, Integer, Float or Boolean. An unknown type name is logged and
					// skipped without touching the map.
					switch (data_type)
					{
					case SYSTEM_TYPE_STRING:
						var = Var.define(variable_name, (String) entry.getValue());
						break;
					case SYSTEM_TYPE_INT:
						var = Var.define(variable_name, (Integer) entry.getValue());
						break;
					case SYSTEM_TYPE_FLOAT:
						var = Var.define(variable_name, (Float) entry.getValue());
						break;
					case SYSTEM_TYPE_BOOL:
						var = Var.define(variable_name, (Boolean) entry.getValue());
						break;
					default:
						NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCLeanplumAndroid: set_variables: Unknown data type for variable: " + variable_name + " - " + data_type);
						continue;
					}

					s_variables_map.put(variable_name, var);
				}
			}
		});
	}

	/**
	 * Asks Leanplum for fresh content; any changed values arrive through the variables-changed
	 * handler registered in init.
	 */
	public void request_new_values_from_server()
	{
		NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCLeanplumAndroid: request_new_values_from_server: Requesting new variable values from Leanplum.");
		Leanplum.forceContentUpdate();
	}

	/**
	 * True pauses Leanplum's state tracking and false resumes it.
	 */
	public void set_pause_state(boolean pause_state)
	{
		if (pause_state)
		{
			Leanplum.pauseState();
		}
		else
		{
			Leanplum.resumeState();
		}
	}

	/**
	 * Null or empty maps are ignored and never sent to Leanplum.
	 */
	public void set_user_attributes(HashMap user_attributes_map)
	{
		if (user_attributes_map == null || user_attributes_map.isEmpty())
		{
			return;
		}
		Leanplum.setUserAttributes(user_attributes_map);
	}

	public void set_user_id(String cloud_id)
	{
		String existing_cloud_id = Leanplum.getUserId();

		// Skip if the user ID is unchanged
		if (!TextUtils.isEmpty(existing_cloud_id)
			&& existing_cloud_id.equals(cloud_id))
		{
			return;
		}

		// Reached when the current id is empty or differs from cloud_id, including when cloud_id
		// is null. A content update follows so Leanplum refreshes for the new user.
		Leanplum.setUserId(cloud_id);
		Leanplum.forceContentUpdate();
	}

	public void set_variable_download_network_timeout(int connect_timeout_ms, int response_timeout_ms)
	{
		// Negative timeouts are clamped to 0; for example, (-5, 3000) becomes (0, 3000).
		connect_timeout_ms = connect_timeout_ms < 0 ? 0 : connect_timeout_ms;
		response_timeout_ms = response_timeout_ms < 0 ? 0 : response_timeout_ms;
		Leanplum.setNetworkTimeout(connect_timeout_ms, response_timeout_ms);
	}

	/**
	 * The track call is posted to the UI thread, so it runs after this method returns and after
	 * any setup work that init posted earlier.
	 */
	public void track_event(final String event_name, final double numeric_value, final HashMap event_params)
	{
		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override public void run()
			{
				Leanplum.track(event_name, numeric_value, event_params);
			}
		});
	}
}
