package com.drarotra;

/**
 * What a PlatformInterstitial reports about its interstitial; each call names the interstitial.
 */
public interface GenericInterstitialDelegate
{
    void interstitial_clicked(PlatformInterstitial interstitial);
    void interstitial_failed_to_load(PlatformInterstitial interstitial);
    void interstitial_loaded(PlatformInterstitial interstitial);
    void interstitial_closed(PlatformInterstitial interstitial);
    void interstitial_shown(PlatformInterstitial interstitial);
    void interstitial_left_application(PlatformInterstitial interstitial);
}
