// Stand-in for the IronSource mediation SDK's ImpressionDataListener (the SDK is not served here):
// told of every ad shown.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener
{
	void onImpressionSuccess(ImpressionData impression_data);
}
