/*
 * Bridges Android broadcasts and the game. One shared receiver keeps a map from intent action to a
 * target object and method, and registers itself on the activity for each action added. When a
 * broadcast arrives, it forwards the string under JSON_DATA through NativeUtilities.send_message.
 * broadcast_intent takes the reverse path: it wraps a string in the same extra and sends it from
 * the activity. Targets marked single use are dropped after their first delivery.
 */
package com.drarotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class AndroidBroadcastHandler extends BroadcastReceiver
{
	// CONSTS
	public static final String JSON_DATA_KEY = "JSON_DATA";

	// Singleton instance
	private static AndroidBroadcastHandler s_instance = null;
	/**
	 * Creates the receiver on the first call and returns that same object afterwards, so every
	 * registration and every target share one map.
	 */
	public static AndroidBroadcastHandler instance()
	{
		if ( s_instance == null )
			s_instance = new AndroidBroadcastHandler();

		return s_instance;
	}

	// VARS
	private HashMap<String, BroadcastResultTarget> m_result_targets = new HashMap<String, BroadcastResultTarget>();

	// FUNCS
	public void add_intent_receiver( final String intent_action, final String response_target_game_object, final String response_target_method, final boolean is_single_use )
	{
		// Each of the three strings must be non-null and non-empty. The first empty one logs an
		// error, and then nothing is stored or registered.
		if ( TextUtils.isEmpty( intent_action ) )
			NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "AndroidBroadcastHandler: add_intent_receiver: Intent action is missing." );
		else
		{
			if ( TextUtils.isEmpty( response_target_game_object ) )
				NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "AndroidBroadcastHandler: add_intent_receiver: Response target game object is missing." );
			else
			{
				if ( TextUtils.isEmpty( response_target_method ) )
					NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "AndroidBroadcastHandler: add_intent_receiver: Response target method is missing." );
				else
				{
					// A repeated action replaces its earlier target, so only the latest object and
					// method receive that action.
					if ( m_result_targets.containsKey( intent_action ) )
						NativeLogger.log( NativeLogger.LOG_LEVEL.WARNING, "AndroidBroadcastHandler: add_intent_receiver: Intent with Action: " + intent_action + " already exists.  Will be overwritten." );

					BroadcastResultTarget rt = new BroadcastResultTarget( response_target_game_object, response_target_method, is_single_use );
					m_result_targets.put( intent_action, rt );

					// The filter holds just this action. Each call registers this same receiver
					// again, and onReceive tells deliveries apart by looking the action up in the
					// map.
					IntentFilter intent_filter = new IntentFilter();
					intent_filter.addAction( intent_action );
					// Not exported: only this app's own broadcasts (and the system's) reach the game.
					ContextCompat.registerReceiver( NativeUtilities.get_activity(), this, intent_filter, ContextCompat.RECEIVER_NOT_EXPORTED );
				}
			}
		}
	}

	public void broadcast_intent( final String intent_action, final String data )
	{
		NativeLogger.log( NativeLogger.LOG_LEVEL.VERBOSE, "AndroidBroadcastHandler: broadcast_intent: Sending Intent with Action: " + intent_action + " and data: " + data );

		Intent intent = new Intent();
		intent.setAction( intent_action );
		intent.putExtra( JSON_DATA_KEY, data );
		NativeUtilities.get_activity().sendBroadcast( intent );
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		final String intent_action = intent.getAction();
		// Actions with no stored target are ignored, including single-use ones already removed.
		BroadcastResultTarget rt = m_result_targets.get( intent_action );
		if ( rt != null )
		{
			// If the sender put no string under JSON_DATA_KEY, data is null and is forwarded as
			// null.
			String data = intent.getStringExtra( JSON_DATA_KEY );
			NativeLogger.log( NativeLogger.LOG_LEVEL.VERBOSE, "AndroidBroadcastHandler: Received Intent from Broadcast with Action: " + intent_action + ", forwarding on to method: " + rt.m_target_method + " with data: " + data );
			NativeUtilities.send_message( rt.m_target_game_object, rt.m_target_method, data );

			// A single-use target is removed only after its message has gone out, so it gets
			// exactly one delivery.
			if ( rt.m_single_use )
			{
				m_result_targets.remove( intent_action );
				// With no target left, the receiver is released; the next add_intent_receiver registers it again.
				if ( m_result_targets.isEmpty() )
					context.unregisterReceiver( this );
			}
		}
	}

	// CLASSES
	private class BroadcastResultTarget
	{
		public String m_target_game_object;
		public String m_target_method;
		public boolean m_single_use = false;

		public BroadcastResultTarget( final String in_target_game_object, final String in_target_method, final boolean in_single_use )
		{
			m_target_game_object = in_target_game_object;
			m_target_method = in_target_method;
			m_single_use = in_single_use;
		}
	}
}
