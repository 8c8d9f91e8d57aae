package com.drarotra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.leanplum.Leanplum;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game's activity from the manifest, as Android does, after clearing what the plug-in
 * caches in static fields, so that every test sees its own activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase
{
	protected ActivityController<GCUnityPlayerActivity> m_controller;
	protected GCUnityPlayerActivity m_activity;

	@Before
	public void start_game() throws Exception
	{
		clear_static(NativeUtilities.class, "s_activity");
		clear_static(NativeLogger.class, "s_activity");
		clear_static(LocalNotifications.class, "s_context");
		clear_static(LocalNotifications.class, "s_alarm_manager");
		clear_static(GCDevicePermissions.class, "s_defined_permissions");
		clear_static(GCDevicePermissions.class, "s_loaded_definition");
		synchronized (UnityPlayer.s_messages)
		{
			UnityPlayer.s_messages.clear();
		}
		// Leanplum's server can't be had: its requests go to this machine, where nothing answers.
		Leanplum.setApiConnectionSettings("localhost", "api", false);
		Leanplum.setSocketConnectionSettings("localhost", 1);

		m_controller = Robolectric.buildActivity(GCUnityPlayerActivity.class).setup();
		m_activity = m_controller.get();
	}

	/** Runs what the plug-in posted to the main thread. */
	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Unity messages sent so far, as "object.method(value)". */
	protected static List<String> messages()
	{
		synchronized (UnityPlayer.s_messages)
		{
			return new ArrayList<String>(UnityPlayer.s_messages);
		}
	}

	protected static void clear_static(Class<?> owner, String field_name) throws Exception
	{
		Field field = owner.getDeclaredField(field_name);
		field.setAccessible(true);
		field.set(null, field.getType() == boolean.class ? (Object) false : null);
	}
}
