package com.drarotra;

import android.Manifest;

/**
 * The permission codes the game uses: 0 to 23 are Android's dangerous permissions in the order of
 * Android's permission groups. Code 24 is ad tracking, which has no manifest permission.
 */
public class AndroidDangerousPermissions
{
	private static final String[] s_permission_ids = {
		Manifest.permission.READ_CALENDAR,
		Manifest.permission.WRITE_CALENDAR,
		Manifest.permission.CAMERA,
		Manifest.permission.READ_CONTACTS,
		Manifest.permission.WRITE_CONTACTS,
		Manifest.permission.GET_ACCOUNTS,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.CALL_PHONE,
		Manifest.permission.READ_CALL_LOG,
		Manifest.permission.WRITE_CALL_LOG,
		Manifest.permission.ADD_VOICEMAIL,
		Manifest.permission.USE_SIP,
		Manifest.permission.PROCESS_OUTGOING_CALLS,
		Manifest.permission.BODY_SENSORS,
		Manifest.permission.SEND_SMS,
		Manifest.permission.RECEIVE_SMS,
		Manifest.permission.READ_SMS,
		Manifest.permission.RECEIVE_WAP_PUSH,
		Manifest.permission.RECEIVE_MMS,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * @return the Android permission name for the code, or null for code 24 and any other code.
	 */
	public static String get_permission_id(int permission_code)
	{
		if (permission_code < 0 || permission_code >= s_permission_ids.length)
		{
			return null;
		}

		return s_permission_ids[permission_code];
	}
}
