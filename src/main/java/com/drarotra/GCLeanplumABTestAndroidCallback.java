package com.drarotra;

/**
 * Implemented on the game's side; told when new A/B variable values have arrived.
 */
public interface GCLeanplumABTestAndroidCallback
{
	void on_variables_updated_event();
}
