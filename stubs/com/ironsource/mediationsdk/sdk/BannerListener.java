// Stand-in for the IronSource mediation SDK's BannerListener (the SDK is not served here): the
// events of one banner, on the main thread.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerListener
{
	void onBannerAdLoaded();

	void onBannerAdLoadFailed(IronSourceError error);

	void onBannerAdClicked();

	void onBannerAdScreenPresented();

	void onBannerAdScreenDismissed();

	void onBannerAdLeftApplication();
}
