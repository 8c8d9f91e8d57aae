package com.drarotra;

/**
 * A provider's interstitial as GCCustomInterstitial drives it; it reports through the generic
 * delegate.
 */
public interface PlatformInterstitial
{
    void set_generic_delegate(GenericInterstitialDelegate delegate);
    void load();
    void show(String placement_alias);
    void invalidate();
}
