package com.drarotra;

/**
 * Holds what a MoPub interstitial is shown with: the placement alias the game sets before MoPub
 * shows, and the adapter of the interstitial last handed to GCCustomInterstitial.
 */
public class GCMoPubInterstitial
{
    public static GCMoPubInterstitial instance()
    {
        if (s_instance == null)
            s_instance = new GCMoPubInterstitial();
        return s_instance;
    }

    public static void set_interstitial_adapter(GenericInterstitialAdapter adapter)
    {
        s_interstitial_adapter = adapter;
    }

    public void set_current_interstitial_placement_alias(String placement_alias)
    {
        m_placement_alias_interstitial = placement_alias;
    }

    public String get_current_interstitial_placement_alias()
    {
        return m_placement_alias_interstitial;
    }

    private static GCMoPubInterstitial s_instance = null;
    private static GenericInterstitialAdapter s_interstitial_adapter = null;
    private String m_placement_alias_interstitial = "";
}
