package com.drarotra;

/**
 * Implemented on the game's side; GCDevicePermissions reports each permission request's outcome
 * through it, with a PERMISSION_STATE_ value.
 */
public interface PermissionRequestCallback
{
	void request_permission_result_callback(int permission_code, int permission_state);
}
