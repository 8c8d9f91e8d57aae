// Stand-in for the IronSource mediation SDK's OfferwallListener (the SDK is not served here): the
// offer wall events, on the main thread.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface OfferwallListener
{
	void onOfferwallAvailable(boolean is_available);

	void onOfferwallOpened();

	void onOfferwallShowFailed(IronSourceError error);

	boolean onOfferwallAdCredited(int credits, int total_credits, boolean total_credits_flag);

	void onGetOfferwallCreditsFailed(IronSourceError error);

	void onOfferwallClosed();
}
