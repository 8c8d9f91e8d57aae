/*
 * Connects the IronSource mediation SDK to a native callback object, turning SDK events for
 * rewarded ("incent") video, interstitials, the offerwall, banners and impression data into JSON
 * strings. A lazily created singleton registers itself as the SDK listener in the init_* methods
 * and in create_banner. Request and show methods store the caller's placement alias in fields, and
 * later SDK events read those fields, so each event reports the alias of the most recent request
 * for that ad type. Most SDK and view work is posted to the activity's UI thread. init must have
 * stored a non-null callback object before any event handler that reports through it runs.
 */
package com.drarotra;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One object takes all five listener roles, so every ad unit shares the alias fields and the
 * single m_callback_object.
 */
public class GCIronSourceAndroid implements
        OfferwallListener, RewardedVideoListener, InterstitialListener, BannerListener, ImpressionDataListener
{
    /**
     * Static, yet it is assigned only by the instance method init, and only when the argument is
     * non-null; every event that is reported goes through it.
     */
    private static         GCIronSourceAndroidCallback m_callback_object;
    /**
     * Holds the object returned by instance(); create_banner registers this same object as the
     * banner listener.
     */
    private static         GCIronSourceAndroid         s_instance                   = null;
    public static final String                         PROVIDER_NAME_IRONSOURCE     = "IronSource";
    /**
     * Becomes true only when init received a non-null callback object. In the methods shown, only
     * show_offerwall checks it.
     */
    private                boolean                     m_is_iron_source_initialized = false;
    /**
     * Set by init_interstitial; IronSourcePlatformInterstitial hands the listener back when set.
     */
                           boolean                     m_is_interstitial_listener   = false;
    private                boolean                     m_client_side_rewarding_enabled
                                                                                    = true;
    private                String                      m_placement_alias_offerwall  = "";
    private                String                      m_placement_alias_incent_video
                                                                                    = "";
    private                String                      m_placement_alias_interstitial
                                                                                    = "";
    /**
     * The raw SDK placement id from the last request_interstitial call. onInterstitialAdReady
     * passes it to show_interstitial when it shows an ad automatically.
     */
    private                String                      m_placement_id_interstitial  = "";
    /**
     * request_interstitial assigns its cache_only value here only when it starts a new load. While
     * this is false, onInterstitialAdReady shows the ad as soon as it is ready; while true, it
     * only reports the load.
     */
    private                boolean                     m_cache_next_interstitial    = false;
    private                String                      m_placement_alias_banner     = "";

    /**
     * The current banner view, or null when there is none. It is written and cleared on the UI
     * thread in create_banner and destroy_banner.
     */
    private IronSourceBannerLayout m_banner = null;
    /**
     * The last position passed to create_banner. refresh_banner replays it, and onBannerAdLoaded
     * applies it when it places the banner.
     */
    private AdvertisingUtilities.ViewPosition m_last_banner_position = AdvertisingUtilities.ViewPosition.Bottom;

    /**
     * Sends the JSON that onRewardedVideoAdRewarded built for a missing or non-positive reward.
     */
    private void handle_incent_video_reward_failed( String reward_info)
    {
        m_callback_object.incent_video_reward_failed_callback(reward_info);
    }

    /**
     * Sends the JSON that onRewardedVideoAdRewarded built when the reward amount was positive.
     */
    private void handle_incent_video_reward_succeeded( String reward_info)
    {
        m_callback_object.incent_video_reward_granted_callback(reward_info);
    }

    /**
     * Creates the singleton on the first call and returns the same object after that. The
     * constructor is implicit, so creating it sets up no SDK state; the init methods do that.
     */
    public static GCIronSourceAndroid instance()
    {
        if( null == s_instance)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid started via instance call.");
            s_instance = new GCIronSourceAndroid();
        }
        return s_instance;
    }

    /**
     * Posts the check and the show to the UI thread. Both failure cases go through
     * incent_video_failed_to_load_callback even though this is a show attempt. A typical failure
     * map holds GC_PROVIDER_NAME "IronSource", GC_PLACEMENT_ALIAS set to the stored alias, and
     * ERROR_CODE_GC, in HashMap key order.
     */
    private void show_incent_video(final String placement_id) {
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_incent_video: Attempting to show an incent video for placement id: " + placement_id);
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isEmpty is true for both null and "", so either value takes the
                // invalid-placement branch.
                if (TextUtils.isEmpty(placement_id)) {
                    // Scenario: GCIronSourceAndroid: No valid placement id received for ironsource incent video, it is required.
                    HashMap<String,String> map = new HashMap<>();
                    map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
                    map.put( "ERROR_CODE_GC", "ERROR_GC_INVALID_PLACEMENT");
                    Gson gson = new Gson();
                    m_callback_object.incent_video_failed_to_load_callback(gson.toJson(map) );
                    NativeLogger.log( NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_incent_video: Placement id is empty.");
                } else {
                    // Availability is asked of the SDK at run time, not read from a local flag. An
                    // ad that expired after request_incent_video checked it lands in the
                    // NOTHING_CACHED branch here.
                    if (has_cached_incent_video()) {
                        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_incent_video: Incent video is ready.");
                        IronSource.showRewardedVideo(placement_id);
                        // Scenario: GCIronSourceAndroid: showing an incent video found in cache.
                    } else {
                        HashMap<String,String> map = new HashMap<>();
                        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
                        map.put( "ERROR_CODE_GC", "ERROR_GC_NOTHING_CACHED");
                        Gson gson = new Gson();
                        m_callback_object.incent_video_failed_to_load_callback(gson.toJson(map) );

                        // Scenario: GCIronSourceAndroid: Incent video not ready, try again later.
                        NativeLogger.log( NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_incent_video: Incent video not loaded.");
                    }
                }
            }
        });
    }

    /**
     * Called from request_interstitial and from onInterstitialAdReady. It re-checks readiness on
     * the UI thread and reports both an empty id and a not-ready ad through
     * interstitial_failed_to_load_callback.
     */
    private void show_interstitial(final String placement_id)
    {
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_interstitial: Attempting to show interstitial for placement id: " + placement_id);
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placement_id)) {
                    // Scenario: GCIronSourceAndroid: No valid placement id received for ironsource interstitial, it is required.
                    HashMap<String,String> map = new HashMap<>();
                    map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
                    map.put( "ERROR_CODE_GC", "ERROR_GC_INVALID_PLACEMENT");
                    Gson gson = new Gson();
                    m_callback_object.interstitial_failed_to_load_callback(gson.toJson(map) );
                    NativeLogger.log( NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_interstitial: Placement id is empty.");
                } else {
                    // isInterstitialReady is queried again because this method can run after the
                    // SDK state has moved on since it was posted.
                    if (has_cached_interstitial()) {
                        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_interstitial: Interstitial is ready.");
                        IronSource.showInterstitial(placement_id);
                        // Scenario: GCIronSourceAndroid: showing an interstitial found in cache.
                    } else {
                        HashMap<String,String> map = new HashMap<>();
                        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
                        // Scenario: GCIronSourceAndroid: Interstitial not ready, try again later.
                        NativeLogger.log( NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_interstitial: Interstitial not loaded.");
                        map.put( "ERROR_CODE_GC", "ERROR_GC_NOTHING_CACHED");
                        Gson gson = new Gson();
                        m_callback_object.interstitial_failed_to_load_callback(gson.toJson(map) );
                    }
                }
            }
        });
    }

    /**
     * Replaces any current banner with a new BANNER-size one for the given alias. It adds the
     * banner to the window's root view for now, and onBannerAdLoaded moves it into the activity
     * layout once it has loaded.
     */
    public void create_banner( final int banner_position, final String placement_alias)
    {
        NativeUtilities.get_activity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Activity.runOnUiThread runs the action at once when called on the UI thread. So
                // destroy_banner, called from inside this runnable, clears m_banner before the new
                // banner is created.
                NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: create_banner: creating banner with placement: " + placement_alias);

                // clear old banner if there is one
                if( m_banner != null)
                    destroy_banner();

                // Stored before loading, because the banner load, click and failure events read it
                // to fill GC_PLACEMENT_ALIAS.
                m_placement_alias_banner = placement_alias;
                m_banner = IronSource.createBanner(NativeUtilities.get_activity(), ISBannerSize.BANNER);
                // Assumes the decor view's root is a FrameLayout; the cast throws
                // ClassCastException if it is not.
                FrameLayout view = (FrameLayout) NativeUtilities.get_activity().getWindow().getDecorView().getRootView();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Index 0 puts the banner first among the root view's children, beneath the others
                // in drawing order. It stays there only until onBannerAdLoaded removes it from
                // this parent.
                view.addView( m_banner, 0, params);
                // Uses the singleton rather than this. The two are the same object only when this
                // instance came from instance().
                m_banner.setBannerListener( s_instance);
                // The int protocol is 0 for Bottom and any other value for Top. For example, 0
                // gives Bottom, while 1 or -1 give Top. refresh_banner encodes positions back as 0
                // and 1.
                m_last_banner_position = banner_position == 0?AdvertisingUtilities.ViewPosition.Bottom:AdvertisingUtilities.ViewPosition.Top;
                // Loading is asynchronous. The outcome arrives at onBannerAdLoaded or
                // onBannerAdLoadFailed through the listener set just above.
                IronSource.loadBanner(m_banner, placement_alias);
            }
        } );
    }

    /**
     * Does nothing when there is no banner. Otherwise the teardown runs on the UI thread: at once
     * if already on it, and later if it has to be posted.
     */
    public void destroy_banner()
    {
        if( m_banner != null)
            NativeUtilities.get_activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // m_banner is checked again inside the runnable because a posted run may find
                    // it already cleared by another destroy.
                    NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: destroy_banner: starting to destroy the current banner");
                    // The activity layout is reset with the banner before the listener is removed
                    // and the SDK destroys the view.
                    AdvertisingUtilities.reset_activity_layout(m_banner);
                    // stop listening and destroy the current banner
                    if( m_banner != null) {
                        // The listener is detached first so that the destroyed banner sends no
                        // more events to this object.
                        m_banner.setBannerListener( null);
                        IronSource.destroyBanner(m_banner);
                    }
                    m_banner = null;
                }
            } );
    }

    /**
     * Forwards every SDK log line to NativeLogger at DEBUG, whatever the SDK's own logLevel,
     * prefixed with the tag name. It then asks the SDK's IntegrationHelper to validate the
     * integration against the current activity.
     */
    public void enable_sdk_logging()
    {
        IronSource.setAdaptersDebug( true);

        IronSource.setLogListener(new LogListener()
        {
            @Override
            public void onLog( IronSourceLogger.IronSourceTag ironSourceTag, String message, int logLevel )
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSource-SDK: " + ironSourceTag.name()+": "+message);
            }
        });

        IntegrationHelper.validateIntegration( NativeUtilities.get_activity());
    }

    /**
     * Returns the alias stored by the last request_incent_video call, or "" before any request.
     */
    public String get_current_incent_video_placement_alias()
    {
        return m_placement_alias_incent_video;
    }

    /**
     * Returns the alias stored by the last request_interstitial call, or "" before any request.
     */
    public String get_current_interstitial_placement_alias()
    {
        return m_placement_alias_interstitial;
    }

    /**
     * Reads the SDK's rewarded video availability directly; this class keeps no cache flag of its
     * own.
     */
    public boolean has_cached_incent_video()
    {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * Reads the SDK's interstitial readiness directly, as the request and show paths do before
     * acting.
     */
    public boolean has_cached_interstitial()
    {
        return IronSource.isInterstitialReady();
    }

    /**
     * Hides the banner through AdvertisingUtilities on the UI thread. m_banner and its load are
     * left as they are, so show_banner can make it visible again.
     */
    public void hide_banner()
    {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvertisingUtilities.set_activity_layout_visible(false);
            }
        });
    }

    /**
     * Must run before any ad event can be reported. The impression listener and user id are set
     * even when the callback is null. A later call with null keeps the callback and flag from an
     * earlier successful call, because only the else branch writes them.
     */
    public void init(String in_user_id, GCIronSourceAndroidCallback in_callback_object)
    {
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid initialize call received.");
        IronSource.setImpressionDataListener( this);

        // set your unique user_id here
        IronSource.setUserId(in_user_id);

        if( null == in_callback_object)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid initialize received a null callback_object.  The system cannot function without it.");
        }
        else
        {
            // initialize callback handler
            m_callback_object = in_callback_object;

            // flag as intialized so it can be used
            m_is_iron_source_initialized = true;
        }
    }

    /**
     * Initialises the SDK for the rewarded video unit with the given app key, then registers this
     * object for its events.
     */
    public void init_incent_video( String in_app_key, boolean do_client_reward)
    {
        // set your app key here
        IronSource.init( NativeUtilities.get_activity(), in_app_key, IronSource.AD_UNIT.REWARDED_VIDEO);
        // Stores the flag for client-side rewarding. onRewardedVideoAdRewarded reports rewards
        // without consulting it.
        m_client_side_rewarding_enabled = do_client_reward;

        // listen for incent video events
        IronSource.setRewardedVideoListener(this);
    }

    /**
     * Initialises the interstitial unit. The flag it sets is the one
     * IronSourcePlatformInterstitial checks, per the field's comment.
     */
    public void init_interstitial( String in_app_key)
    {
        // set your app key here
        IronSource.init( NativeUtilities.get_activity(), in_app_key, IronSource.AD_UNIT.INTERSTITIAL);

        // listen for interstitial events
        IronSource.setInterstitialListener(this);
        m_is_interstitial_listener = true;
    }

    /**
     * Initialises the offerwall unit, turns on client-side callbacks in the Supersonic adapter
     * config, and then registers this object as the offerwall listener.
     */
    public void init_offerwall( String in_app_key)
    {
        // set your app key here
        IronSource.init( NativeUtilities.get_activity(), in_app_key, IronSource.AD_UNIT.OFFERWALL);

        // CLIENT CALLBACK IMPL
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        // listen for offerwall events
        IronSource.setOfferwallListener(this);
    }

    /**
     * Reports a banner click with the alias stored by create_banner.
     */
    @Override
    public void onBannerAdClicked()
    {
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_banner);
        Gson gson = new Gson();
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdClicked: banner clicked");
        m_callback_object.banner_clicked_callback( gson.toJson(map));
    }

    @Override
    public void onBannerAdLeftApplication()
    {
        // Logged only; nothing is sent to the callback object for this event.
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLeftApplication: ad left application");
    }

    /**
     * The map holds Object values so that ERROR_CODE_SDK stays an int and Gson writes it as a JSON
     * number. With a null error, only the provider, alias and the default
     * ERROR_GC_SDK_REPORTED_ERROR are sent. With code 509, ERROR_CODE_GC becomes
     * ERROR_GC_POSSIBLE_NO_FILL and ERROR_CODE_SDK is 509.
     */
    @Override
    public void onBannerAdLoadFailed(IronSourceError error)
    {
        // Scenario: No Fill, transient network error, some other condition?
        HashMap<String,Object> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_banner);
        map.put( "ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");
        if (error != null)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCIronSource: onBannerAdLoadFailed: banner failed to load with error: " + error.getErrorMessage());
            int error_code = error.getErrorCode();
            // these error codes are reported as a possible no fill
            if( error_code == 509 || error_code == 1023) {
                // The put replaces the default value under the same key, so the map keeps exactly
                // one ERROR_CODE_GC.
                map.put( "ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }
            map.put( "ERROR_CODE_SDK", error_code);
            map.put( "SDK_ERROR_MESSAGE", error.getErrorMessage());
        }
        Gson gson = new Gson();
        m_callback_object.banner_failed_to_load_callback( gson.toJson(map));
    }

    /**
     * The loaded callback is sent before the view is moved. It is sent even when the banner is
     * then not placed, either because m_banner is null or because of the early return below.
     */
    @Override
    public void onBannerAdLoaded() {
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_banner);
        Gson gson = new Gson();
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: new banner has loaded");
        m_callback_object.banner_loaded_callback( gson.toJson(map));
        // display banner here
        if( m_banner != null) {

            // A View can have only one parent, and addView on a view that already has one throws
            // IllegalStateException. The banner is therefore first detached from the root view
            // that create_banner added it to.
            if( m_banner.getParent() != null) {
                ViewGroup parent = m_banner.getParent() instanceof ViewGroup ? (ViewGroup)m_banner.getParent() : null;
                if( parent == null) {
                    NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCIronSource: onBannerAdLoaded: IronSource banner's parent was not a ViewGroup, this should not be possible!");
                    // Returns without adding the banner anywhere. The loaded callback has already
                    // been sent.
                    return;
                }
                NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: Removing IronSource banner from parent group");
                parent.removeView(m_banner);
            }
            RelativeLayout cleaned_layout = AdvertisingUtilities.get_cleaned_activity_layout();
            // Replaces the FrameLayout params from create_banner, including their MATCH_PARENT
            // height, with WRAP_CONTENT in both dimensions for the RelativeLayout.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            m_banner.setLayoutParams(relativeLayoutParams);
            // The layout is handed to add_layout_to_unity and positioned with the stored position
            // before the banner is added to it as a child.
            AdvertisingUtilities.add_layout_to_unity(cleaned_layout);
            AdvertisingUtilities.set_layout_position(m_last_banner_position);
            cleaned_layout.addView(m_banner);
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: Ad added to view");
        }
    }

    @Override
    public void onBannerAdScreenDismissed()
    {
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdScreenDismissed: ad screen dismissed");
    }

    @Override
    public void onBannerAdScreenPresented()
    {
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdScreenPresented: ad screen presented");
    }

    @Override
    public void onGetOfferwallCreditsFailed( IronSourceError error )
    {
        // Logged only, with the SDK code and message; the callback object is not told.
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onGetOfferwallCreditsFailed: Local Error getting offerwal credit info: " + error.getErrorCode() +", "+error.getErrorMessage());
    }

    /**
     * Forwards the SDK's full impression JSON as a string, unchanged. A null impression object or
     * null JSON is logged as an error and not forwarded.
     */
    @Override
    public void onImpressionSuccess(ImpressionData impression_data)
    {
        if( null == impression_data)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid: onImpressionSuccess: received a null impression_data object.");
        }
        else
        {
            JSONObject json_object = impression_data.getAllData();

            // create an "impression data received" call and send the json object into it
            if ( null == json_object )
            {
                NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid: onImpressionSuccess: impression_data object had a null json object.");
            }
            else
            {
                m_callback_object.ad_impression_data_received_callback( json_object.toString() );
            }
        }
    }

    /**
     * Reports the click with the alias from the last request_interstitial call, not an alias taken
     * from the SDK event.
     */
    @Override
    public void onInterstitialAdClicked() {
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        Gson gson = new Gson();
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdClicked: Interstitial clicked for placement: " + m_placement_alias_interstitial);
        m_callback_object.interstitial_clicked_callback( gson.toJson(map));
    }

    /**
     * The SDK's close event is reported as interstitial_dismissed_callback.
     */
    @Override
    public void onInterstitialAdClosed() {
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        Gson gson = new Gson();
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdClosed: Interstitial closed for placement: " + m_placement_alias_interstitial);
        m_callback_object.interstitial_dismissed_callback( gson.toJson(map));
    }

    /**
     * Uses the same error-map layout as banner load failures. An SDK code of 1023 also becomes
     * ERROR_GC_POSSIBLE_NO_FILL, and any other code keeps ERROR_GC_SDK_REPORTED_ERROR.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error)
    {
        HashMap<String,Object> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        map.put( "ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");
        if (error != null)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdLoadFailed: Interstitial failed to load for placement: " + m_placement_alias_interstitial + " with error: " + error.getErrorMessage());
            int error_code = error.getErrorCode();
            // these error codes are reported as a possible no fill
            if( error_code == 509 || error_code == 1023) {
                map.put( "ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }
            map.put( "ERROR_CODE_SDK", error_code);
            map.put( "SDK_ERROR_MESSAGE", error.getErrorMessage());
        }
        Gson gson = new Gson();
        m_callback_object.interstitial_failed_to_load_callback( gson.toJson(map));
    }

    @Override
    public void onInterstitialAdOpened() {
        // Logged only. The displayed callback comes from onInterstitialAdShowSucceeded.
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdOpened: Interstitial opened for placement: " + m_placement_alias_interstitial);
    }

    /**
     * Ends a load started by request_interstitial. For example, request_interstitial("alias",
     * "pid", false) with nothing ready sets the cache flag to false and loads. When the ad is
     * ready, this sends the loaded callback and then calls show_interstitial("pid"). With
     * cache_only set to true, only the loaded callback is sent.
     */
    @Override
    public void onInterstitialAdReady() {
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        Gson gson = new Gson();
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdReady: Interstitial loaded for placement: " + m_placement_alias_interstitial );

        m_callback_object.interstitial_loaded_callback( gson.toJson(map));
        // show_interstitial posts to the UI thread and re-checks readiness there, so an ad that
        // stopped being ready is reported as ERROR_GC_NOTHING_CACHED.
        if( !m_cache_next_interstitial)
            show_interstitial( m_placement_id_interstitial);
    }

    /**
     * Show failures go through interstitial_failed_to_load_callback, the same channel and map
     * layout as load failures, including the 509/1023 mapping.
     */
    @Override
    public void onInterstitialAdShowFailed(IronSourceError error)
    {
        HashMap<String,Object> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        map.put( "ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");
        if (error != null)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdShowFailed: Interstitial failed to show for placement: " + m_placement_alias_interstitial + " with error: " + error.getErrorMessage());
            int error_code = error.getErrorCode();
            // these error codes are reported as a possible no fill
            if( error_code == 509 || error_code == 1023) {
                map.put( "ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }
            map.put( "ERROR_CODE_SDK", error_code);
            map.put( "SDK_ERROR_MESSAGE", error.getErrorMessage());
        }

        Gson gson = new Gson();
        m_callback_object.interstitial_failed_to_load_callback( gson.toJson(map));
    }

    /**
     * Sent when the SDK reports a successful show, as interstitial_displayed_callback.
     */
    @Override
    public void onInterstitialAdShowSucceeded()
    {
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        Gson gson = new Gson();
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdShowSucceeded: Interstitial shown for placement: " + m_placement_alias_interstitial );

        m_callback_object.interstitial_displayed_callback( gson.toJson(map));
    }

    /**
     * Only logs the amounts and returns false. Offerwall credits are not passed to the callback
     * object.
     */
    @Override
    public boolean onOfferwallAdCredited(int credits, int total_credits, boolean total_credits_flag)
    {
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAdCredited: Info received in local implementation. TotalAmount: " + total_credits + " CurrentAmount: " + credits);
        return false;
    }

    @Override
    public void onOfferwallAvailable(boolean isAvailable)
    {
        // Availability changes are logged but not reported.
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAvailable: " + String.valueOf(isAvailable));
    }

    // Notifies if offerwall has successfully closed
    @Override
    public void onOfferwallClosed() {
        // Reports with the alias that show_offerwall stored, which is "" if the offerwall was
        // never shown through that method.
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallClosed: Offerwall dismissed for placement alias: " + m_placement_alias_offerwall);
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        m_callback_object.offerwall_dismissed_callback( json );
    }

    // Notifies if offerwall has opened
    @Override
    public void onOfferwallOpened() {
        // The SDK's open event becomes offerwall_displayed_callback, with the same stored alias.
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallOpened: Offerwall displayed for placement alias: " + m_placement_alias_offerwall);
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        m_callback_object.offerwall_displayed_callback( json );
    }

    // Notifies if offerwall has failed to show
    @Override
    public void onOfferwallShowFailed(IronSourceError error)
    {
        // Scenario: No Fill, transient network error, some other condition?
        HashMap<String,Object> map = new HashMap<>();
        // A failure to show is reported through offerwall_failed_to_load_callback, using the
        // shared mapping: the default ERROR_GC_SDK_REPORTED_ERROR, or ERROR_GC_POSSIBLE_NO_FILL
        // for SDK code 509 or 1023.
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        map.put( "ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");
        if (error != null)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: onOfferwallShowFailed: Offerwall failed to display for placement alias: " + m_placement_alias_offerwall + "; error: " + error.getErrorMessage());
            int error_code = error.getErrorCode();
            // these error codes are reported as a possible no fill
            if( error_code == 509 || error_code == 1023) {
                map.put( "ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }
            map.put( "ERROR_CODE_SDK", error_code);
            map.put( "SDK_ERROR_MESSAGE", error.getErrorMessage());
        }
        Gson gson = new Gson();
        String json = gson.toJson(map);
        m_callback_object.offerwall_failed_to_load_callback( json );
    }

    /**
     * The stored request alias is reported, while the SDK's own placement id appears only in the
     * log line.
     */
    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        Gson gson = new Gson();
        NativeLogger.log( NativeLogger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdClicked: Incent video was clicked for placement alias: " + placement.getPlacementId());
        m_callback_object.incent_video_clicked_callback( gson.toJson(map));
    }

    // Fired when a video has stopped showing
    @Override
    public void onRewardedVideoAdClosed() {
        // The SDK's close event is reported as incent_video_dismissed_callback.
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        Gson gson = new Gson();
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdClosed: Incent video dismissed for placement alias: " + m_placement_alias_incent_video);
        m_callback_object.incent_video_dismissed_callback( gson.toJson(map));
    }

    @Override
    public void onRewardedVideoAdEnded() {
        // Logged only, like onRewardedVideoAdStarted.
        NativeLogger.log( NativeLogger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdEnded");
    }

    /**
     * The SDK's open event becomes incent_video_displayed_callback.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        Gson gson = new Gson();
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdOpened: Incent video displayed for placement alias: " + m_placement_alias_incent_video);
        m_callback_object.incent_video_displayed_callback( gson.toJson(map));
    }

    /**
     * Every path ends in exactly one reward callback. A null placement, or an amount of zero or
     * less, gives ERROR_GC_REWARDING_ERROR through the failed path. An amount of 10 sends
     * REWARD_AMOUNT "10" through the granted path.
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        HashMap<String,String> map = new HashMap<>();
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        if( null == placement)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid: onRewardedVideoAdRewarded: Reward placement is null, marking as failed.");
            Gson gson = new Gson();
            map.put("ERROR_CODE_GC", "ERROR_GC_REWARDING_ERROR");
            handle_incent_video_reward_failed( gson.toJson(map));
        }
        else
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdRewarded: Reward succeeded for " + placement.getPlacementId() +", amount: " + placement.getRewardAmount());

            boolean has_rewarded = false;
            if( placement.getRewardAmount() > 0)
            {
                has_rewarded = true;
                // The map is String-typed, so the amount is written as a string and Gson emits
                // "10" rather than 10.
                map.put("REWARD_AMOUNT", String.valueOf(placement.getRewardAmount()));
            }
            else
            {
                // Only the failed path carries this message, together with the ERROR_CODE_GC added
                // below.
                map.put("REWARD_FAILED_MESSAGE", "Reward Less Then 0");
            }

            Gson gson = new Gson();

            if(has_rewarded)
            {
                handle_incent_video_reward_succeeded( gson.toJson(map));
            }
            else
            {
                // Scenario: GCIronSourceAndroid: Rewarded but 0 delta, instead of no reward attempted.
                map.put( "ERROR_CODE_GC", "ERROR_GC_REWARDING_ERROR");
                handle_incent_video_reward_failed( gson.toJson(map));
            }
        }
    }

    // Notifies if a video has failed to show
    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error)
    {
        // Scenario: No Fill, transient network error, some other condition?
        HashMap<String,Object> map = new HashMap<>();
        // A playback failure is reported through incent_video_failed_to_load_callback with the
        // shared 509/1023 no-fill mapping.
        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        map.put( "ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");
        if (error != null)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdShowFailed: Incent video playback error for placement alias: " + m_placement_alias_incent_video + "; error: " + error.getErrorMessage());
            int error_code = error.getErrorCode();
            // these error codes are reported as a possible no fill
            if( error_code == 509 || error_code == 1023) {
                map.put( "ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }
            map.put( "ERROR_CODE_SDK", error_code);
            map.put( "SDK_ERROR_MESSAGE", error.getErrorMessage());
        }

        Gson gson = new Gson();
        m_callback_object.incent_video_failed_to_load_callback( gson.toJson(map));
    }

    @Override
    public void onRewardedVideoAdStarted()
    {
        // Logged only.
        NativeLogger.log( NativeLogger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdStarted");
    }

    /**
     * The only place that reports a rewarded video as loaded. request_incent_video never starts a
     * load itself; it only checks availability and reports NOTHING_CACHED when none is available.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean is_ad_available)
    {
        // Scenario: Incent video ad now available for playback
        if( !is_ad_available)
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAvailabilityChanged: Incent video ad no longer available.");
        }
        else
        {
            HashMap<String,String> map = new HashMap<>();
            map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
            // The alias is sent as "", not the stored m_placement_alias_incent_video, so receivers
            // cannot match this event to a request by alias.
            map.put( "GC_PLACEMENT_ALIAS", "");
            Gson gson = new Gson();
            NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAvailabilityChanged: Incent video loaded for placement alias: " + m_placement_alias_incent_video);
            m_callback_object.incent_video_loaded_callback( gson.toJson(map));
        }
    }

    /**
     * Without a banner, this only logs. Otherwise it recreates the banner with the stored alias
     * and position. Bottom is encoded as 0 and Top as 1, which create_banner decodes back to the
     * same positions.
     */
    public void refresh_banner()
    {
        if( m_banner == null) {

            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: refresh_banner: called without an existing banner to refresh");
        } else {
            NativeUtilities.get_activity().runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: banner_next: trying to force next banner");
                    // On the UI thread, runOnUiThread runs these nested calls at once. So the old
                    // banner is torn down and m_banner cleared before create_banner runs, and
                    // create_banner then finds nothing to destroy.
                    destroy_banner();
                    create_banner(m_last_banner_position == AdvertisingUtilities.ViewPosition.Bottom ? 0 : 1, m_placement_alias_banner);
                }
            } );
        }
    }

    /**
     * The alias is stored on the calling thread before posting, so events arriving during or after
     * the posted check already carry it.
     */
    public void request_incent_video(String in_placement_alias_incent_video, final String placement_id, final boolean cache_only)
    {
        m_placement_alias_incent_video = in_placement_alias_incent_video;
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placement_id)) {
                    // Scenario: GCIronSourceAndroid: No valid placement id received for ironsource incent video, it is required.
                    HashMap<String,String> map = new HashMap<>();
                    map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
                    map.put( "ERROR_CODE_GC", "ERROR_GC_INVALID_PLACEMENT");
                    Gson gson = new Gson();
                    m_callback_object.incent_video_failed_to_load_callback(gson.toJson(map) );
                    NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid: request_incent_video: Placement id is empty.");
                } else {
                    // With an ad available and cache_only true, nothing is reported, unlike
                    // request_interstitial, which sends a loaded callback in that case.
                    if (has_cached_incent_video()) {
                        if (!cache_only) {
                            // Not caching, we need to display it now.
                            show_incent_video(placement_id);
                        }
                    } else {
                        // we don't have a cached incent video
                        HashMap<String,String> map = new HashMap<>();
                        map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                        map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
                        map.put( "ERROR_CODE_GC", "ERROR_GC_NOTHING_CACHED");
                        Gson gson = new Gson();
                        m_callback_object.incent_video_failed_to_load_callback(gson.toJson(map) );
                        NativeLogger.log( NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_incent_video: No video ready, try again later.");
                    }
                }
            }
        });
    }

    /**
     * Both the alias and the raw id are stored before posting. onInterstitialAdReady needs the id
     * to show a later-loaded ad, and every interstitial event reads the alias.
     */
    public void request_interstitial( String in_placement_alias_interstitial, final String placement_id, final boolean cache_only)
    {
        m_placement_alias_interstitial = in_placement_alias_interstitial;
        m_placement_id_interstitial = placement_id;
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placement_id)) {
                    // Scenario: GCIronSourceAndroid: No valid placement id received for ironsource interstitial, it is required.
                    HashMap<String,String> map = new HashMap<>();
                    map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
                    map.put( "ERROR_CODE_GC", "ERROR_GC_INVALID_PLACEMENT");
                    Gson gson = new Gson();
                    m_callback_object.interstitial_failed_to_load_callback(gson.toJson(map) );
                    NativeLogger.log( NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_interstitial: Placement id is empty.");
                } else {
                    // Three outcomes are possible. A ready ad with cache_only false is shown. A
                    // ready ad with cache_only true is reported as loaded straight away. No ready
                    // ad starts a load, whose result arrives at onInterstitialAdReady or
                    // onInterstitialAdLoadFailed.
                    if (has_cached_interstitial()) {
                        if (!cache_only) {
                            // Not caching, we need to display it now.
                            show_interstitial(m_placement_id_interstitial);
                        } else {
                            HashMap<String,String> map = new HashMap<>();
                            map.put( "GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                            map.put( "GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
                            Gson gson = new Gson();
                            m_callback_object.interstitial_loaded_callback(gson.toJson(map));
                        }
                    } else {
                        // we don't have a cached interstitial
                        m_cache_next_interstitial = cache_only;
                        // The cache choice is recorded before the load starts, so
                        // onInterstitialAdReady can tell whether to show the ad or only report it.
                        IronSource.loadInterstitial();
                    }
                }
            }
        });
    }

    public void set_user_id( String in_user_id)
    {
        // Changes the SDK user id after init without touching any other state.
        IronSource.setUserId(in_user_id);
    }

    /**
     * Makes the banner layout visible on the UI thread. It does not create or load a banner;
     * create_banner does that.
     */
    public void show_banner()
    {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvertisingUtilities.set_activity_layout_visible(true);
            }
        });
    }

    /**
     * Ignored without any log unless init stored a callback object. The alias is stored before the
     * show call because the offerwall open, close and failure events read it.
     */
    public void show_offerwall( String in_placement_alias_offerwall)
    {
        if( m_is_iron_source_initialized)
        {
            m_placement_alias_offerwall = in_placement_alias_offerwall;
            IronSource.showOfferwall();

            // Scenario: GCIronSourceAndroid: showing an offerwall
        }
    }

    /**
     * Passes the consent flag straight to IronSource.setConsent.
     */
    public void specify_gdpr_consent( boolean in_is_consent)
    {
        IronSource.setConsent(in_is_consent);
    }
}
