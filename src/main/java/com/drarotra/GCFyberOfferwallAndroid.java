/*
 * Wraps the Fyber offerwall SDK as a singleton that the game drives by method name. It answers
 * through NativeUtilities.send_message to the object chosen by set_callback_object. initialize
 * starts the SDK, and initialize_offerwall sets client-side rewarding and the last rewarded
 * transaction ID. show_offerwall requests the wall, onAdAvailable launches it with request code 7,
 * and the static onActivityResult reports its dismissal. check_offerwall_account asks for the
 * currency balance, and onSuccess turns a new positive delta into reward events, skipping a delta
 * whose transaction ID matches the stored one.
 */
package com.drarotra;

import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.user.User;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GCFyberOfferwallAndroid implements RequestCallback, VirtualCurrencyCallback
{
    /**
     * The provider label put into every analytics payload and automation entry.
     */
    private static final String PROVIDER_NAME_FYBER = "FyberOfferwall";

    //------------------------------------------------------------------------------------------------------
    // VARS
    //------------------------------------------------------------------------------------------------------
    private boolean m_is_fyber_offerwall_initialized = false;             // have we been initialized?
    private boolean m_is_client_side_rewarding_enabled = false;      // is client side rewarding enabled?
    private String m_placement_alias = "";                                // the last placement alias that was requested (so it can be sent in the callback)
    /**
     * Compared with the SDK's latest transaction ID in onSuccess. It stays "none" until
     * initialize_offerwall or a client-side reward replaces it.
     */
    private String m_last_transaction_id = "none";
     
    /**
     * Static, so the target chosen once applies to every event, including those raised from the
     * static onActivityResult.
     */
    private static String s_message_target_object = "DEFAULT";
    
    /**
     * Passed to startActivityForResult; onActivityResult ignores results carrying any other code.
     */
    private int m_fyber_offerwall_activity_request_code = 7;
    private Intent m_offerwall_intent = null;
    
    // Fyber data and callbacks
	private Fyber.Settings m_fyber_settings = null;
    private GCFyberOfferwallAndroidCallback m_c_sharp_callback_object = null;    // we send reward events
    
    private static GCFyberOfferwallAndroid s_instance = null;
    public static GCFyberOfferwallAndroid instance()
    {
        if (s_instance == null)
            s_instance = new GCFyberOfferwallAndroid();
        return s_instance;
    }
           
    /**
     * Needs the activity from NativeUtilities, and must run before set_user_id, which uses
     * m_fyber_settings without a check.
     */
    public void initialize( String app_id, String user_id, String security_token )
    {
    	NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: initialize: app_id = " + app_id + " & user_id = " + user_id);
    
    	m_fyber_settings = Fyber.with(app_id, NativeUtilities.get_activity())
    	                        .withUserId(user_id)
    	                        .withSecurityToken(security_token)
    	                        .start();
    	
        // Callbacks off - no user notification when the Offerwall completes
        m_fyber_settings.notifyUserOnCompletion(false);

    	// Callbacks off - no user notification on reward
    	m_fyber_settings.notifyUserOnReward(false);
    	
    	m_is_fyber_offerwall_initialized = true;
    }

    public void set_user_id( String user_id )
    {
    	m_fyber_settings.updateUserId( user_id );
    }
    
    public void enable_logging()
    {
    }
    
    public void specify_gdpr_consent( boolean consent )
    {
        // Stored consent data is cleared before the new flag is written, so only the latest
        // consent value remains.
        User.clearGdprConsentData( NativeUtilities.get_activity() );
        User.setGdprConsent( consent, NativeUtilities.get_activity() );
    }
    
    public void set_transaction_delegate(GCFyberOfferwallAndroidCallback c_sharp_callback_object)
    {
    	m_c_sharp_callback_object = c_sharp_callback_object;
    }
    
    private static void fire_unity_event( String method_name, String event_type ) 
    {
    	// Prefixes the payload, so a placement alias "main" reaches the game as
    	// "FyberOfferwall_main".
    	String final_event_type = "FyberOfferwall_" + event_type;
    	NativeUtilities.send_message(s_message_target_object, method_name, final_event_type);
    }
    
    private static void fire_unity_event_with_json( String method_name, String json )
    {
    	NativeUtilities.send_message(s_message_target_object, method_name, json);
    }
        
    //------------------------------------------------------------------------------------------------------
    // INITIALIZE
    //------------------------------------------------------------------------------------------------------
    public void initialize_offerwall( boolean is_client_side_rewarding_enabled, String last_transaction_id )
    {
        // The ID given here counts as already rewarded: a balance check that reports this same ID
        // grants nothing.
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: initialize_offerwall: called with client side rewarding = " + Boolean.toString(is_client_side_rewarding_enabled) + " & last_transaction_id = " + last_transaction_id);
        
        m_is_client_side_rewarding_enabled = is_client_side_rewarding_enabled;
        m_last_transaction_id = last_transaction_id;
    }
    
    public void set_callback_object( String object_name )
    {
        // Null or empty names are ignored, and the earlier target stays in place.
        if (object_name != null && object_name.length() > 0)
        	s_message_target_object = object_name;
    }
    
    // Offerwall functionality
    public void show_offerwall( String placement_alias )
    {
    	NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: show_offerwall: offerwall requested with placement alias: " + placement_alias);
        // Kept so that the displayed, failed, dismissed and reward events can report the alias;
        // each new request overwrites it.
        m_placement_alias = placement_alias;
        // The answer comes back in onAdAvailable, onAdNotAvailable or onRequestError on this
        // object.
        OfferWallRequester.create( this ).closeOnRedirect( false ).request( NativeUtilities.get_activity() );      // keep the Offerwall open on redirect
    }
    
    public void check_offerwall_account()
    {
		// The answer comes back in onSuccess or onError on this object.
		VirtualCurrencyRequester.create( this ).request( NativeUtilities.get_activity() );
    }
    
    // Fyber SDK RequestCallback
    private void on_offerwall_closed()
    {
    	// Sends the dismissed event with the alias, then a Gson-built analytics JSON. For alias
    	// "main" it holds GC_PROVIDER_NAME "FyberOfferwall", GC_PLACEMENT_ALIAS "main",
    	// IS_OFFERWALL true and EVENT_NAME ending in Dismissed, with keys in HashMap order.
    	fire_unity_event( "incentivized_dismissed_listener" , m_placement_alias );
    	
        // Track GC analytics
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("GC_PROVIDER_NAME", PROVIDER_NAME_FYBER);
        params.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        params.put("IS_OFFERWALL", true);
        params.put("EVENT_NAME", "CoreTech:Monetization:Offerwall:Dismissed");

        final Gson gson = new Gson();
        final String event_json = gson.toJson( params );
        fire_unity_event_with_json( "track_incentivized_action_listener", event_json );
    }

    @Override
    public void onAdAvailable( Intent intent )
    {
    	NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: RequestCallback::onAdAvailable: the requested Offer Wall is available");
        // The intent is launched with the request code, so closing the wall comes back through
        // onActivityResult. The displayed events fire right after the launch call.
        m_offerwall_intent = intent;
        NativeUtilities.get_activity().startActivityForResult( m_offerwall_intent, m_fyber_offerwall_activity_request_code );
    	fire_unity_event( "incentivized_displayed_listener", m_placement_alias );

        // Track GC analytics
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("GC_PROVIDER_NAME", PROVIDER_NAME_FYBER);
        params.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        params.put("IS_OFFERWALL", true);
        params.put("EVENT_NAME", "CoreTech:Monetization:Offerwall:Displayed");

        final Gson gson = new Gson();
        final String event_json = gson.toJson( params );
        fire_unity_event_with_json( "track_incentivized_action_listener", event_json );

        GCAdCommon.automation_log_ad_info(PROVIDER_NAME_FYBER, m_placement_alias, "Displayed", "Incentivized");
    }

    @Override
    public void onAdNotAvailable( AdFormat adFormat )
    {
    	NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: RequestCallback::onAdNotAvailable: the requested Offer Wall is not available");
        // Drops any stored intent, then reports failed_to_load with the alias, plus an analytics
        // payload ending in FailedToLoad.
        m_offerwall_intent = null;
    	fire_unity_event( "incentivized_failed_to_load_listener", m_placement_alias );

        // Track GC analytics
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("GC_PROVIDER_NAME", PROVIDER_NAME_FYBER);
        params.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        params.put("IS_OFFERWALL", true);
        params.put("EVENT_NAME", "CoreTech:Monetization:Offerwall:FailedToLoad");

        final Gson gson = new Gson();
        final String event_json = gson.toJson( params );
        fire_unity_event_with_json( "track_incentivized_action_listener", event_json );
    }
    
    @Override
    public void onRequestError( RequestError requestError )
    {
    	NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: onRequestError: an error occured: " + requestError.getDescription());
        // Only logs and clears the intent; no event reaches the game for a request error.
        m_offerwall_intent = null;
    }
    
    // Fyber SDK VirtualCurrencyCallback
    @Override
    public void onSuccess( VirtualCurrencyResponse virtualCurrencyResponse )
    {
    	// If we've already rewarded this transaction ID, stop here because we don't want to double-reward
    	if (Objects.equals(m_last_transaction_id, virtualCurrencyResponse.getLatestTransactionId()))
    	{
    		NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: VirtualCurrencyCallback::onSuccess: last transaction ID matches current transaction ID; we've already rewarded this currency");
    		return;
    	}

    	// The cast truncates the coin delta, so 12.7 becomes 12 and 0.5 becomes 0. A result of
    	// zero or less stops here.
    	int currency_amount_to_reward = (int)virtualCurrencyResponse.getDeltaOfCoins();
    	if (currency_amount_to_reward <= 0)
    	{
    		NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: VirtualCurrencyCallback::onSuccess: delta of coins is 0 or less - no reward to provide");
    		return;
    	}

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: VirtualCurrencyCallback::onSuccess: rewarding new currency: " + Double.toString(currency_amount_to_reward));
        
        // Track GC analytics
        Map<String,Object> rewardData = new HashMap<String, Object>();
        rewardData.put("GC_PROVIDER_NAME", PROVIDER_NAME_FYBER);
        rewardData.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        rewardData.put("IS_OFFERWALL", true);
        // The amount is stored as a string, so the JSON carries "REWARD_AMOUNT":"12" rather than a
        // number.
        rewardData.put("REWARD_AMOUNT", String.valueOf(currency_amount_to_reward));

        // Convert map to json so we can pass it back
        final Gson gson = new Gson();
        final String reward_data_json = gson.toJson( rewardData );
        
		// If overriding client side rewarding, then grant reward.  Otherwise, just fire off the listeners.
		if ( !m_is_client_side_rewarding_enabled )
		{
			// We rely on the server side for reward granting.  We only fire the "reward get" event :)

            // Track GC analytics
			fire_unity_event_with_json("track_incentivized_reward_earned_listener", reward_data_json );
		}
		else
		{
			// We're granting the reward client side.  Accomplish this by firing the Granted event, as well as tracking it :)

            // Track GC analytics
			fire_unity_event_with_json("incentivized_reward_granted_listener", reward_data_json);
	        // The game receives the grant event first and the tracking event second, both with the
	        // same JSON.
	        fire_unity_event_with_json("track_incentivized_reward_granted_listener", reward_data_json);

			// Take the new last transaction ID and send it to the C# side
	        m_last_transaction_id = virtualCurrencyResponse.getLatestTransactionId();
			// Only this branch moves m_last_transaction_id forward; the server-side branch leaves
			// it unchanged. A delegate must have been set through set_transaction_delegate before
			// a client-side reward arrives, because it is called without a check.
			m_c_sharp_callback_object.set_last_transaction_id( m_last_transaction_id );
		}
    }

    @Override
    public void onError( VirtualCurrencyErrorResponse virtualCurrencyErrorResponse )
    {
    	// Errors are only logged; the game gets no event.
    	NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: VirtualCurrencyCallback::onError: an error occured: " + virtualCurrencyErrorResponse.getErrorMessage());
    }

    // Activity result for Fyber Offerwall
    public static void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Static so the host activity can forward every result here. The singleton supplies the
        // request code to compare and raises the dismissed events.
        NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: onActivityResult: requestCode = " + String.valueOf(requestCode) );

        // If it isn't ours, ignore it
        if ( instance().m_fyber_offerwall_activity_request_code != requestCode )
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: onActivityResult: activity resultCode doesn't match ours" );
            return;
        }

        // Any result code counts as a close; resultCode and data are never read.
        instance().on_offerwall_closed();
    }
}
