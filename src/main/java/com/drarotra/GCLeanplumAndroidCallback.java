package com.drarotra;

/**
 * Implemented on the game's side; told when Leanplum's start has answered.
 */
public interface GCLeanplumAndroidCallback
{
	void on_system_initialized_event();
}
