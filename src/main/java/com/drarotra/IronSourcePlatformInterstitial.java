/*
 * Drives IronSource's single interstitial through PlatformInterstitial's load, show and invalidate
 * calls. Its listener events are forwarded to the delegate kept by GenericInterstitialAdapter, and
 * each call passes this object. m_delegate is null until set_generic_delegate, so the delegate
 * must be set before load triggers any event.
 */
package com.drarotra;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * IronSource's interstitial for a MoPub custom interstitial. IronSource has one interstitial
 * listener, so load takes it over from GCIronSourceAndroid and invalidate hands it back where the
 * game had registered it with init_interstitial.
 */
public class IronSourcePlatformInterstitial extends GenericInterstitialAdapter implements InterstitialListener
{
    @Override
    public void load()
    {
        // The listener is set before loadInterstitial, so the ready or failed event reaches this
        // object and not GCIronSourceAndroid.
        IronSource.setInterstitialListener(this);
        IronSource.loadInterstitial();
    }

    @Override
    public void show(String placement_alias)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSourcePlatformInterstitial: show: placement " + placement_alias);
        // Readiness is not checked here. The outcome returns through onInterstitialAdShowSucceeded
        // or onInterstitialAdShowFailed.
        IronSource.showInterstitial(placement_alias);
    }

    @Override
    public void invalidate()
    {
        GCIronSourceAndroid game = GCIronSourceAndroid.instance();
        // If the game never registered with init_interstitial, the listener becomes null and later
        // IronSource interstitial events reach no one.
        IronSource.setInterstitialListener(game.m_is_interstitial_listener ? game : null);
    }

    @Override
    public void onInterstitialAdReady()
    {
        m_delegate.interstitial_loaded(this);
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSourcePlatformInterstitial: onInterstitialAdLoadFailed: " + (error != null ? error.getErrorMessage() : ""));
        m_delegate.interstitial_failed_to_load(this);
    }

    @Override
    public void onInterstitialAdOpened()
    {
        // Only logged; the delegate hears of the display at onInterstitialAdShowSucceeded.
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSourcePlatformInterstitial: onInterstitialAdOpened");
    }

    @Override
    public void onInterstitialAdShowSucceeded()
    {
        m_delegate.interstitial_shown(this);
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSourcePlatformInterstitial: onInterstitialAdShowFailed: " + (error != null ? error.getErrorMessage() : ""));
        // GenericInterstitialDelegate has no show-failure call, so a failed show is reported as a
        // failed load.
        m_delegate.interstitial_failed_to_load(this);
    }

    @Override
    public void onInterstitialAdClicked()
    {
        m_delegate.interstitial_clicked(this);
    }

    @Override
    public void onInterstitialAdClosed()
    {
        m_delegate.interstitial_closed(this);
    }
}
