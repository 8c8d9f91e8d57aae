/*
 * Gives other classes the current activity and a way to send string messages through the player
 * class, along with an MD5 hex helper. The activity and the UnitySendMessage method are both found
 * by reflection on the class named by PLAYER_CLASS_NAME and cached in static fields. send_message
 * defaults its target object to NATIVE_UTILITIES_CALLBACK_OBJECT.
 */
package com.drarotra;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NativeUtilities
{
	private static final String PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
	public final static String NATIVE_UTILITIES_CALLBACK_OBJECT = "NativeUtilitiesCallbackManager";

	private static Activity s_activity;

	/**
	 * Reads the static field currentActivity by reflection and caches it. On failure it logs and
	 * returns null, retrying on the next call.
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
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "Native Utilities: Error getting currentActivity: " + e.getMessage());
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
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "Native Utilities: Error getting player class: " + e.getMessage());
			}
		}
		return s_unity_player_class;
	}
	



	/**
	 * Hashes the string's bytes in the platform default charset and returns lowercase hex, two
	 * characters per digest byte. For example, byte 0x0A becomes "0a", so the 16-byte digest
	 * yields 32 characters.
	 */
	public static String md5_hash(String s)
	{
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{

		}
		byte[] bytes = s.getBytes();
		md5.update(bytes, 0, bytes.length);
		byte[] md5bytes = md5.digest();
		String ret = "";
		for (int i = 0; i < md5bytes.length; i++)
		{
			int v = md5bytes[i] & 0xFF;
			// Integer.toHexString drops leading zeros, so values up to 0xF need a "0" pad.
			if (v <= 0xF)
			{
				ret += "0";
			}
			ret += Integer.toHexString(v);
		}

		return ret;
	}

	private static Method s_send_message_method;
	public static void send_message(String method, String val)
	{
		send_message(NATIVE_UTILITIES_CALLBACK_OBJECT, method, val);
	}
	/**
	 * The method is looked up once and cached, then invoked with a null receiver, as for a static
	 * method. Failures are logged rather than thrown.
	 */
	public static void send_message(String object, String method, String val)
	{
		if (s_send_message_method == null)
		{
			try
			{
				Class unity_player_class = get_player_class();
				s_send_message_method = unity_player_class.getMethod("UnitySendMessage", String.class, String.class, String.class);
			}
			catch (Exception e)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "Native Utilities: Error retrieving send message method: " + e.getMessage());
			}
		}

		NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "Native Utilities: Sending message to \"" + object + "\" : \"" + method + "\", with parameter: \"" + val + "\"");
		try
		{
			s_send_message_method.invoke(null, object, method, val);
		}
		catch (Exception e)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "Native Utilities: Error sending message: " + e.toString());
		}
	}
}
