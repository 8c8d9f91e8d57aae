package com.drarotra;

/**
 * Receives the provider's banner that GCAdCommon.request_platform_banner creates.
 */
public interface PlatformBannerOwner
{
    void set_platform_banner(PlatformBanner banner);
}
