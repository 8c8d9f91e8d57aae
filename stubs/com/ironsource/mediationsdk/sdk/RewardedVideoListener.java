// Stand-in for the IronSource mediation SDK's RewardedVideoListener (the SDK is not served here):
// the rewarded video events, on the main thread.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface RewardedVideoListener
{
	void onRewardedVideoAdOpened();

	void onRewardedVideoAdClosed();

	void onRewardedVideoAvailabilityChanged(boolean is_available);

	void onRewardedVideoAdStarted();

	void onRewardedVideoAdEnded();

	void onRewardedVideoAdRewarded(Placement placement);

	void onRewardedVideoAdShowFailed(IronSourceError error);

	void onRewardedVideoAdClicked(Placement placement);
}
