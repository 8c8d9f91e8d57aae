/*
 * A single callback through which a logic-error log arrives as JSON.
 */
package com.drarotra;

public interface GCNativeLoggerAndroidCallback
{
	void native_logic_error_log_callback( String json );
}
