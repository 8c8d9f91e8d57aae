// Stand-in for the IronSource mediation SDK's LogListener (the SDK is not served here): receives
// the SDK's log messages once set with IronSource.setLogListener.
package com.ironsource.mediationsdk.logger;

public interface LogListener
{
	void onLog(IronSourceLogger.IronSourceTag tag, String message, int log_level);
}
