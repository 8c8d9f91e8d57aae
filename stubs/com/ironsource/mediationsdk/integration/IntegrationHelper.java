// Stand-in for the IronSource mediation SDK's IntegrationHelper (the SDK is not served here): the
// integration check logs that this SDK has no ad network adapters to verify.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper
{
	public static void validateIntegration(Activity activity)
	{
		Log.i("IntegrationHelper", "validateIntegration: " + activity.getPackageName() + ": no ad network adapters to verify; ads are blank and filled by the SDK");
	}
}
