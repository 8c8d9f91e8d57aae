package com.drarotra;

import android.view.View;

/**
 * What a PlatformBanner reports about its banner.
 */
public interface GenericBannerDelegate
{
    void banner_clicked();
    void banner_closed();
    void banner_failed_to_load();
    void banner_left_application();
    void banner_loaded(View banner_view);
}
