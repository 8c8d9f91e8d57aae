/*
 * load creates the layout on NativeUtilities' activity at IronSource's BANNER size, registers this
 * object as its listener and starts loading. IronSource's listener calls are then turned into
 * GenericBannerDelegate calls. set_generic_delegate must run before the first event, since each
 * forwarding method calls m_delegate without a null check. get_view and invalidate need load to
 * have run, as m_banner is null until then.
 */
package com.drarotra;

import android.view.View;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * IronSource's banner for a MoPub custom banner: loads an IronSource banner in the given placement
 * and reports its events to the delegate.
 */
public class IronSourcePlatformBanner implements PlatformBanner, BannerListener
{
    public IronSourcePlatformBanner(String placement)
    {
        m_placement = placement;
    }

    @Override
    public void set_generic_delegate(GenericBannerDelegate delegate)
    {
        m_delegate = delegate;
    }

    @Override
    public void load()
    {
        // The layout is created on each load call and replaces m_banner.
        m_banner = IronSource.createBanner(NativeUtilities.get_activity(), ISBannerSize.BANNER);
        m_banner.setBannerListener(this);
        IronSource.loadBanner(m_banner, m_placement);
    }

    /**
     * The listener is removed before destroyBanner, so the destroyed banner reports nothing more.
     */
    @Override
    public void invalidate()
    {
        m_banner.setBannerListener((BannerListener) null);
        IronSource.destroyBanner(m_banner);
    }

    @Override
    public View get_view()
    {
        return m_banner;
    }

    @Override
    public void onBannerAdLoaded()
    {
        // The view given to the delegate is the layout itself, the same object get_view returns.
        m_delegate.banner_loaded(m_banner);
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError error)
    {
        // A null error logs an empty message; the delegate is told of the failure either way.
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSourcePlatformBanner: onBannerAdLoadFailed: " + (error != null ? error.getErrorMessage() : ""));
        m_delegate.banner_failed_to_load();
    }

    @Override
    public void onBannerAdClicked()
    {
        m_delegate.banner_clicked();
    }

    @Override
    public void onBannerAdScreenPresented()
    {
        // Only logged, because GenericBannerDelegate has no call for a presented screen.
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSourcePlatformBanner: onBannerAdScreenPresented");
    }

    @Override
    public void onBannerAdScreenDismissed()
    {
        // The dismissal of the banner's full-screen view is what the delegate receives as
        // banner_closed.
        m_delegate.banner_closed();
    }

    @Override
    public void onBannerAdLeftApplication()
    {
        m_delegate.banner_left_application();
    }

    /**
     * Set once at construction; in GCAdCommon it comes from the GC_PLACEMENT_ALIAS server extra
     * and may be null.
     */
    private final String m_placement;
    private IronSourceBannerLayout m_banner = null;
    private GenericBannerDelegate m_delegate = null;
}
