/*
 * One method per ad event, grouped by incentivized video, interstitial, offerwall and banner, plus
 * one for impression data; each takes a single JSON string.
 */
package com.drarotra;

/**
 * Implemented on the game's side: GCIronSourceAndroid reports every ad event here, each with the
 * JSON payload it builds (GC_PROVIDER_NAME, GC_PLACEMENT_ALIAS and, for failures, ERROR_CODE_GC).
 */
public interface GCIronSourceAndroidCallback
{
    void incent_video_loaded_callback( String json);
    void incent_video_failed_to_load_callback( String json);
    void incent_video_displayed_callback( String json);
    void incent_video_clicked_callback( String json);
    void incent_video_dismissed_callback( String json);
    void incent_video_reward_granted_callback( String json);
    /**
     * Reward failure has its own call, apart from failed_to_load and dismissed, so the game can
     * tell the two outcomes apart.
     */
    void incent_video_reward_failed_callback( String json);
    void interstitial_loaded_callback( String json);
    void interstitial_failed_to_load_callback( String json);
    void interstitial_displayed_callback( String json);
    void interstitial_clicked_callback( String json);
    void interstitial_dismissed_callback( String json);
    /**
     * Offerwall events cover display, dismissal and load failure only, with no loaded or clicked
     * call.
     */
    void offerwall_displayed_callback( String json);
    void offerwall_dismissed_callback( String json);
    void offerwall_failed_to_load_callback( String json);
    /**
     * Banner events cover loading, load failure and clicks, with no displayed or dismissed call.
     */
    void banner_loaded_callback( String json);
    void banner_failed_to_load_callback( String json);
    void banner_clicked_callback( String json);
    void ad_impression_data_received_callback( String impression_data_json);
}
