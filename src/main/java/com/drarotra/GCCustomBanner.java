/*
 * Connects a MoPub custom banner event to a provider-specific PlatformBanner. loadBanner reads
 * GC_PROVIDER_NAME from the server extras and checks it against the names GCAdCommon accepts for
 * banners. If the name is missing or invalid, it reports a MoPub failure at once. Otherwise it
 * asks GCAdCommon for a platform banner, passing itself as the owner. set_platform_banner receives
 * that banner, becomes its delegate and starts the load. The delegate callbacks then forward
 * events to the stored MoPub listener, and onInvalidate releases the banner.
 */
package com.drarotra;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class GCCustomBanner extends CustomEventBanner implements GenericBannerDelegate,PlatformBannerOwner
{
  @Override
  public void loadBanner(Context context, final CustomEventBannerListener bannerListener, Map<String, Object> localExtras,Map<String, String> serverExtras)
  {
    // The listener is stored before any check so that both the early failure paths and the later
    // delegate callbacks can report through it.
    m_banner_listener = bannerListener;
    if (! serverExtras.containsKey("GC_PROVIDER_NAME"))
    {
      NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "MoPub custom banner request did not include a provider name.");
      // A missing key maps to ADAPTER_NOT_FOUND, while a key that is present but rejected maps to
      // ADAPTER_CONFIGURATION_ERROR below.
      m_banner_listener.onBannerFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
    }
    else
    {
      // store the provider name
      m_provider_name = serverExtras.get("GC_PROVIDER_NAME");
      NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCCustomBanner loadBanner for provider " + m_provider_name);
      if (! GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.BANNER, m_provider_name))
      {
        NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "MoPub custom banner request did not include a valid provider name: " + m_provider_name);
        m_banner_listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      }
      else
      {
        // This object is passed as the PlatformBannerOwner, and loading continues in
        // set_platform_banner.
        GCAdCommon.request_platform_banner(m_provider_name, serverExtras, this);
      }
    }
  }

  @Override
  public void onInvalidate()
  {
    if (m_banner != null)
    {
      m_banner.invalidate();
      // The field is cleared, so a second onInvalidate does nothing and a later banner_loaded
      // reports a failure instead of a view.
      m_banner = null;
    }
  }

  //----------------------------------------------------------------------------------
  @Override  // from PlatformBannerOwner
  public void set_platform_banner(PlatformBanner banner)
  {
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Initializing GCCustomBanner for " + m_provider_name + " with a PlatformBanner created by the ad SDK");
    m_banner = banner;
    // The delegate is set before load so that events raised during loading reach this object.
    m_banner.set_generic_delegate(this);
    m_banner.load();
  }

  // from GenericBannerDelegate
  @Override
  public void banner_clicked()
  {
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCCustomBanner " + m_provider_name + " banner_clicked");
    m_banner_listener.onBannerClicked();
  }

  @Override
  public void banner_closed()
  {
    // A close is only logged and is not forwarded to MoPub.
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCCustomBanner " + m_provider_name + " banner_closed");
  }

  @Override
  public void banner_failed_to_load()
  {
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCCustomBanner " + m_provider_name + " banner_failed_to_load");
    m_banner_listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
  }

  @Override
  public void banner_left_application()
  {
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCCustomBanner " + m_provider_name + " banner_left_application");
    m_banner_listener.onLeaveApplication();
  }

  @Override
  public void banner_loaded(View banner_view)
  {
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCCustomBanner " + m_provider_name + " banner_loaded");
    // m_banner is null after onInvalidate or before set_platform_banner, and MoPub then gets
    // NETWORK_INVALID_STATE rather than a null view.
    if (m_banner == null)
    {
      NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "New setup Banner view to send to mopub was null");
      m_banner_listener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
    }
    else
    {
      // The view handed to MoPub comes from m_banner.get_view(); the banner_view argument is not
      // used.
      m_banner_listener.onBannerLoaded(m_banner.get_view());
    }
  }

  //------------------------------------------------------------------------------------------------
  private String m_provider_name;
  private PlatformBanner m_banner = null;
  private CustomEventBannerListener m_banner_listener;
}
