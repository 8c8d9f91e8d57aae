/*
 * Connects a MoPub custom interstitial event to a provider-specific PlatformInterstitial,
 * following the same flow as the banner adapter. loadInterstitial checks GC_PROVIDER_NAME against
 * the interstitial provider names in GCAdCommon and then asks GCAdCommon for a platform
 * interstitial. set_platform_interstitial stores the result twice: once in this object and once as
 * the shared adapter in GCMoPubInterstitial. It then registers this object as the delegate and
 * starts the load. Later, MoPub calls showInterstitial, which passes the placement alias
 * GCMoPubInterstitial holds at that moment. Delegate callbacks forward click, load, failure, show,
 * close and leave events one-to-one to the MoPub listener.
 */
package com.drarotra;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class GCCustomInterstitial extends CustomEventInterstitial implements GenericInterstitialDelegate,PlatformInterstitialOwner
{
  @Override
  public void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
  {
    // The listener is kept first so that the failure paths below and all later delegate callbacks
    // can use it.
    m_interstitial_listener = customEventInterstitialListener;
    if (! serverExtras.containsKey("GC_PROVIDER_NAME"))
    {
      NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "MoPub custom interstitial request did not include a provider name.");
      // ADAPTER_NOT_FOUND means the key is absent; ADAPTER_CONFIGURATION_ERROR below means the
      // name is present but not valid for INTERSTITIAL.
      m_interstitial_listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
    }
    else
    {
      // store the provider name
      m_provider_name = serverExtras.get("GC_PROVIDER_NAME");
      NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCCustomInterstitial loadInterstitial for provider " + m_provider_name);
      if (!GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.INTERSTITIAL, m_provider_name))
      {
        NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "MoPub custom interstitial request did not include a valid provider name: " + m_provider_name);
        m_interstitial_listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      }
      else
      {
        // This object acts as the PlatformInterstitialOwner, and it receives the result in
        // set_platform_interstitial.
        GCAdCommon.request_platform_interstitial(m_provider_name, serverExtras, this);
      }
    }
  }

  @Override
  public void set_platform_interstitial(PlatformInterstitial interstitial)
  {
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Initializing GCCustomInterstitial for provider " + m_provider_name + " with a PlatformInterstitial created by the ad SDK");

    // The interstitial must also be a GenericInterstitialAdapter. Otherwise the cast throws before
    // any field is set or load is called.
    GenericInterstitialAdapter interstitialadapter = (GenericInterstitialAdapter)interstitial;
    // store the adapter for later use
    GCMoPubInterstitial.set_interstitial_adapter(interstitialadapter);

    m_interstitial = interstitial;
    // The delegate is registered before load so that load events are delivered here.
    m_interstitial.set_generic_delegate(this);
    m_interstitial.load();
  }

  //------------------------------------------------------------------------
  // Called by MoPub when it got the cached interstitial and wants to show it
  @Override
  public void showInterstitial()
  {
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCCustomInterstitial " + m_provider_name + " showInterstitial called.");
    if (m_interstitial != null)
    {
      // The placement alias is read from the shared GCMoPubInterstitial instance at show time, not
      // captured at load time.
      m_interstitial.show(GCMoPubInterstitial.instance().get_current_interstitial_placement_alias());
    }
    else
    {
      // With no interstitial, the problem is only logged and the listener receives no callback.
      NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCCustomInterstitial " + m_provider_name + " tried to show when m_interstitial was null!");
    }
  }

  @Override
  public void onInvalidate()
  {
    // Unlike the banner adapter, the reference is not cleared after invalidate.
    if (m_interstitial != null)
      m_interstitial.invalidate();
  }

  //----------------------------------------------------------------------------------
  // from GenericInterstitialDelegate
  @Override
  public void interstitial_clicked(PlatformInterstitial platformInterstitial)
  {
    // Each delegate callback ignores its platformInterstitial argument and relies on the listener
    // stored by loadInterstitial.
    m_interstitial_listener.onInterstitialClicked();
  }

  @Override
  public void interstitial_failed_to_load(PlatformInterstitial platformInterstitial)
  {
    // The platform reports no reason for the failure, so MoPub receives UNSPECIFIED.
    m_interstitial_listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
  }

  @Override
  public void interstitial_loaded( PlatformInterstitial platformInterstitial )
  {
    m_interstitial_listener.onInterstitialLoaded();
  }

  @Override
  public void interstitial_closed( PlatformInterstitial platformInterstitial )
  {
    m_interstitial_listener.onInterstitialDismissed();
  }

  @Override
  public void interstitial_shown( PlatformInterstitial platformInterstitial )
  {
    m_interstitial_listener.onInterstitialShown();
  }

  @Override
  public void interstitial_left_application( PlatformInterstitial platformInterstitial )
  {
    m_interstitial_listener.onLeaveApplication();
  }

  //----------------------------------------------------------------------------------
  private CustomEventInterstitialListener m_interstitial_listener = null;
  private PlatformInterstitial m_interstitial = null;
  private String m_provider_name;  // specifies the ad provider that this interstitial should show
}
