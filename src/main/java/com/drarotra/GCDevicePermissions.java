package com.drarotra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/*
 *	This class is responsible for checking and requesting permissions. The permission states match the iOS enums so that the
 * 	return values can be understood at a higher level. Set a callback with "set_request_callback" to be notified
 * 	by request_permission when no system request is made. The permission request flow:
 *
 *	"can_request_permission"
 *		->
 * 	"request_permission" Which calls "ActivityCompat.requestPermissions"
 */
public class GCDevicePermissions
{
	/**
	 * These values mirror the iOS enum. get_permission_state returns only DENIED, AUTHORIZED or
	 * UNKNOWN.
	 */
	public static int PERMISSION_STATE_AUTHORIZED = 2;
	public static int PERMISSION_STATE_DENIED = 1;
	public static int PERMISSION_STATE_NOT_DETERMINED = 0;
	public static int PERMISSION_STATE_RESTRICTED = 4;
	public static int PERMISSION_STATE_UNAVAILABLE = 3;
	public static int PERMISSION_STATE_UNKNOWN = -1;

	private static PermissionRequestCallback s_callback_object;
	private static String[] s_defined_permissions;
	/**
	 * Set only after a successful PackageManager lookup, so a failed lookup is retried on the next
	 * call.
	 */
	private static boolean s_loaded_definition;

	/**
	 * True if the permission is possible to request.
	 * Checks the permissions specified in the AndroidManifest to see if the value passed in is usable.
	 *
	 * @param permission_code Permission list found in AndroidDangerousPermissions.
	 * @return True if the permission is allowed to be requested and is not already granted
	 */
	public static boolean can_request_permission(int permission_code)
	{
		load_defined_permissions();

		// If the manifest requests no permissions, or loading failed, nothing can be requested.
		if (s_defined_permissions != null && s_defined_permissions.length > 0)
		{
			String wanted_permission = AndroidDangerousPermissions.get_permission_id(permission_code);

			for (int i = 0; i < s_defined_permissions.length; ++i)
			{
				if (s_defined_permissions[i].equals(wanted_permission))
				{
					// A permission that is declared but already granted returns false.
					return !is_permission_granted(permission_code);
				}
			}
		}

		return false;
	}

	public static PermissionRequestCallback get_callback_object()
	{
		return s_callback_object;
	}

	/**
	 * Unlike is_permission_granted(int), this does not special-case code 24. An exception leaves
	 * the state as UNKNOWN.
	 */
	public static int get_permission_state(int permission_code)
	{
		int permission_state = PERMISSION_STATE_UNKNOWN;

		String permission_id = AndroidDangerousPermissions.get_permission_id(permission_code);

		try
		{
			// On devices Android 6.0 (API level 23) and higher
			// the user can revoke or reinstate permissions at any time

			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCDevicePermissions: is_permission_granted: checking permission: " + permission_id);

			int result = ContextCompat.checkSelfPermission(NativeUtilities.get_activity(), permission_id);

			// result will be "-1" if the permission was denied or "0" if it was granted.

			if (result == PackageManager.PERMISSION_DENIED)
			{
				permission_state = PERMISSION_STATE_DENIED;
			}
			else if (result == PackageManager.PERMISSION_GRANTED)
			{
				permission_state = PERMISSION_STATE_AUTHORIZED;
			}
		}
		catch (Exception p_exception)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCDevicePermissions: is_permission_granted: Error checking permission: " + permission_id + " Exception: " + p_exception.toString());
		}

		return permission_state;
	}

	/**
	 * True if the permission has been granted.
	 * For code 24 this is whether ad tracking is enabled.
	 *
	 * @param permission_code Permission list found in AndroidDangerousPermissions.
	 * @return True if the permission is already granted
	 */
	public static boolean is_permission_granted(int permission_code)
	{
		// Code 24 is not a manifest permission; its status comes from the Play services ad
		// tracking flag.
		if (permission_code == 24)
		{
			return GooglePlayServicesActivityListener.get_is_ad_tracking_enabled();
		}

		return is_permission_granted(AndroidDangerousPermissions.get_permission_id(permission_code));
	}

	public static boolean is_permission_granted(String permission_name)
	{
		boolean result = false;

		try
		{
			// On devices Android 6.0 (API level 23) and higher
			// the user can revoke or reinstate permissions at any time

			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCDevicePermissions: is_permission_granted: checking permission: " + permission_name);

			// Any exception, such as a null name, results in false.
			result = (ContextCompat.checkSelfPermission(NativeUtilities.get_activity(), permission_name) == PackageManager.PERMISSION_GRANTED);
		}
		catch (Exception p_exception)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCDevicePermissions: is_permission_granted: Error checking permission: " + permission_name + " Exception: " + p_exception.toString());
		}

		return result;
	}

	private static void load_defined_permissions()
	{
		if (s_loaded_definition)
		{
			return;
		}

		try
		{
			Activity activity = NativeUtilities.get_activity();
			PackageInfo package_info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);

			if (package_info != null)
			{
				// requestedPermissions is null when the manifest declares no permissions;
				// can_request_permission checks for that.
				s_defined_permissions = package_info.requestedPermissions;
			}

			s_loaded_definition = true;
		}
		catch (Exception p_exception)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCDevicePermissions: load_defined_permissions: Exception loading permissions defined in AndroidManifest: " + p_exception.toString());
		}
	}

	public static void open_device_settings(int permission_code)
	{
		if (permission_code != 24)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCDevicePermissions: open_device_settings: Requested permission not provided with settings option. Permission: " + permission_code);

			return;
		}

		// Only code 24 (ad tracking) has a settings option; it opens the privacy settings.
		final Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);

		NativeUtilities.get_activity().startActivity(intent);
	}

	/**
	 * Requests a permission that is not yet granted through ActivityCompat.requestPermissions.
	 * If it is already granted, the callback is notified with PERMISSION_STATE_AUTHORIZED;
	 * if the request fails, the callback is notified with PERMISSION_STATE_UNKNOWN.
	 *
	 * @param permission_code defined in AndroidDangerousPermissions. The permission request codes are used to identify the perm request
	 */
	public static void request_permission(int permission_code)
	{
		String permission_name = AndroidDangerousPermissions.get_permission_id(permission_code);

		// An already granted permission notifies the callback at once, with no system dialog.
		// Otherwise the outcome arrives through the system permission result, and this callback is
		// notified only if the request throws.
		if (is_permission_granted(permission_code))
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, String.format("GCDevicePermissions: request_permission: Permission '%s' already granted! Request code: %d", permission_name, permission_code));

			if (s_callback_object != null)
			{
				s_callback_object.request_permission_result_callback(permission_code, PERMISSION_STATE_AUTHORIZED);
			}
		}
		else
		{
			try
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, String.format("GCDevicePermissions: request_permission: Now requesting permission '%s', request code: %d", permission_name, permission_code));

				ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[]{permission_name}, permission_code);
			}
			catch (Exception p_exception)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, String.format("GCDevicePermissions: request_permission: Error requesting permission '%s', request code: %d. Exception: %s", permission_name, permission_code, p_exception.toString()));

				if (s_callback_object != null)
				{
					s_callback_object.request_permission_result_callback(permission_code, PERMISSION_STATE_UNKNOWN);
				}
			}
		}
	}

	/**
	 * There is a single static slot: a new callback replaces the previous one, and null turns
	 * notifications off.
	 */
	public static void set_request_callback(PermissionRequestCallback callback_object)
	{
		s_callback_object = callback_object;
	}
}
