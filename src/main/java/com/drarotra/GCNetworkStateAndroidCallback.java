/*
 * A single callback reporting each network change as connected or not.
 */
package com.drarotra;

public interface GCNetworkStateAndroidCallback
{
	void network_change_callback( boolean is_connected );
}
