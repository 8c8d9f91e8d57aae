package com.drarotra;

import android.view.View;

/**
 * A provider's banner as GCCustomBanner drives it: load() reports through the generic delegate,
 * get_view() gives the view MoPub shows.
 */
public interface PlatformBanner
{
    void set_generic_delegate(GenericBannerDelegate delegate);
    void load();
    void invalidate();
    View get_view();
}
