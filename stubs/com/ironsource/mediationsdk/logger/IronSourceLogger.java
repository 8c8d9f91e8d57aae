// Stand-in for the IronSource mediation SDK's IronSourceLogger (the SDK is not served here): only
// the tags that name where a log message comes from.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger
{
	public enum IronSourceTag
	{
		API,
		CALLBACK
	}
}
