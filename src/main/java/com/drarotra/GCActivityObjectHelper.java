package com.drarotra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Receives every lifecycle call of GCUnityPlayerActivity and hands it to the plug-in classes that
 * have a hook for it. Calls with no hook do nothing.
 */
public class GCActivityObjectHelper
{
	private final Activity m_activity;

	public GCActivityObjectHelper(Activity activity)
	{
		m_activity = activity;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		GCLeanplumAndroid.onCreate(savedInstanceState);
		LocalNotifications.onCreate(savedInstanceState);
		GooglePlayServicesActivityListener.onCreate(m_activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GCFyberOfferwallAndroid.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed()
	{
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	public void onDestroy()
	{
	}

	public void onNewIntent(Intent intent)
	{
		LocalNotifications.onNewIntent(intent);
	}

	public void onPause()
	{
	}

	/**
	 * GCDevicePermissions.request_permission uses the permission code as the request code. A
	 * denial the system wants explained opens DialogPermissionRationaleActivity instead of the
	 * callback; an interrupted request (empty results) counts as a denial.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		int permission_state = GCDevicePermissions.PERMISSION_STATE_DENIED;

		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			permission_state = GCDevicePermissions.PERMISSION_STATE_AUTHORIZED;
		}
		else if (grantResults.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permissions[0]))
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCActivityObjectHelper: onRequestPermissionsResult: showing rationale for request code: " + requestCode);

			Intent intent = new Intent(m_activity, DialogPermissionRationaleActivity.class);
			intent.putExtra(DialogPermissionRationaleActivity.PERMISSION_CODE_KEY, requestCode);
			m_activity.startActivity(intent);
			return;
		}

		PermissionRequestCallback callback_object = GCDevicePermissions.get_callback_object();
		if (callback_object != null)
		{
			callback_object.request_permission_result_callback(requestCode, permission_state);
		}
	}

	public void onRestart()
	{
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	}

	public void onResume()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}
}
