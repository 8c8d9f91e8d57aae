package com.drarotra;

/**
 * Receives the provider's interstitial that GCAdCommon.request_platform_interstitial creates.
 */
public interface PlatformInterstitialOwner
{
    void set_platform_interstitial(PlatformInterstitial interstitial);
}
