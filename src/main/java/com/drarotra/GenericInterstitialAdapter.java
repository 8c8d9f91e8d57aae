package com.drarotra;

/**
 * Base of every provider's platform interstitial: keeps the delegate its events are reported to.
 */
public abstract class GenericInterstitialAdapter implements PlatformInterstitial
{
    @Override
    public void set_generic_delegate(GenericInterstitialDelegate delegate)
    {
        m_delegate = delegate;
    }

    protected GenericInterstitialDelegate m_delegate = null;
}
