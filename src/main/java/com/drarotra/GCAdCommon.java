/*
 * Each request method compares the provider name with GCIronSourceAndroid's constant. On a match
 * it builds the IronSource banner or interstitial and hands it to the owner. Any other name leaves
 * the owner uncalled.
 */
package com.drarotra;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the platform ad of the provider that MoPub's server extras name, and logs ad events for
 * automation.
 */
public class GCAdCommon
{
    public enum AdPresentationType { BANNER, INTERSTITIAL }

    /**
     * IronSource is the only banner and interstitial SDK in the plug-in.
     */
    public static boolean is_valid_provider_name(AdPresentationType type, String provider_name)
    {
        // The ad type is ignored, so banners and interstitials accept the same name. A null name
        // gives false because equals is called on the constant.
        return GCIronSourceAndroid.PROVIDER_NAME_IRONSOURCE.equals(provider_name);
    }

    public static void request_platform_banner(String provider_name, Map<String, String> server_extras, PlatformBannerOwner owner)
    {
        // The banner's placement is the GC_PLACEMENT_ALIAS extra, so server_extras must be
        // non-null whenever the name matches.
        if (GCIronSourceAndroid.PROVIDER_NAME_IRONSOURCE.equals(provider_name))
            owner.set_platform_banner(new IronSourcePlatformBanner(server_extras.get("GC_PLACEMENT_ALIAS")));
    }

    public static void request_platform_interstitial(String provider_name, Map<String, String> server_extras, PlatformInterstitialOwner owner)
    {
        // No extras are read here; the interstitial gets its placement alias later, through show.
        if (GCIronSourceAndroid.PROVIDER_NAME_IRONSOURCE.equals(provider_name))
            owner.set_platform_interstitial(new IronSourcePlatformInterstitial());
    }

    public static void automation_log_ad_info(String provider_name, String placement_alias, String event, String ad_type)
    {
        // Four fixed keys go to GCAutomation.log under the tag AdInfo.
        Map<String, String> map = new HashMap<>();
        map.put("GC_PROVIDER_NAME", provider_name);
        map.put("GC_PLACEMENT_ALIAS", placement_alias);
        map.put("EVENT", event);
        map.put("AD_TYPE", ad_type);
        GCAutomation.log("AdInfo", map);
    }
}
