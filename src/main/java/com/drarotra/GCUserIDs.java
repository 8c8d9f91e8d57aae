/*
 * Supplies device and advertiser identifiers. system_info_device_unique_identifier tries the
 * settings Android ID, then the Wi-Fi MAC address, then a constant string, and hashes whichever it
 * gets with NativeUtilities.md5_hash. get_vendor_id hashes a prefixed Android ID the same way.
 */
package com.drarotra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.Locale;

public class GCUserIDs {

    public static String get_advertiser_id()
    {
        return GooglePlayServicesActivityListener.get_google_advertising_id();
    }

    /**
     * Lower-cases the ID and returns null when it is missing, 14 characters or fewer, or equal to
     * the one listed value. For example, a 16-character ID other than that value is returned
     * lower-cased.
     */
    @SuppressLint("HardwareIds")
    public static String get_android_id(Context context)
    {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(android_id != null) {
            android_id = android_id.toLowerCase(Locale.ROOT);
            if(android_id.length() <= 14) {
                return null;
            }
            else if(!android_id.equals("9774d56d682e549c")) {
                return android_id;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    public static String get_vendor_id()
    {
        // Returns an empty string when no activity is available. Otherwise the "gc_" prefix makes
        // this hash differ from the unique identifier's hash of the same ID.
        Context context = NativeUtilities.get_activity();
        if (context == null)
        {
            return "";
        }

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toLowerCase(Locale.ROOT);
        return NativeUtilities.md5_hash("gc_" + android_id);
    }

    @SuppressLint("HardwareIds")
    public static String get_wifi_mac_address(Context context)
    {
        // Without ACCESS_WIFI_STATE the lookup is skipped. Null also comes back when the address
        // is null or the lookup throws.
        if(!GCDevicePermissions.is_permission_granted(Manifest.permission.ACCESS_WIFI_STATE))
        {
            NativeLogger.log( NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_wifi_mac_address: ACCESS_WIFI_STATE permission denied!");
            return null;
        }

        try
        {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac_address = wm.getConnectionInfo().getMacAddress();

            if(mac_address != null)
            {
                return mac_address;
            }
            else
            {
                return null;
            }
        }
        catch(Exception ex)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_wifi_mac_address: Encountered exception: " + ex.getMessage());
        }

        return null;
    }

    public static String system_info_device_unique_identifier()
    {
        String device_id;
        Activity current_activity = NativeUtilities.get_activity();

        // Try ANDROID_ID first (Most likely to be unique). Can return null in some edge cases
        device_id = get_android_id(current_activity);

        if(device_id == null)
        {
            // Try the mac address. Can return null (especially on newer phones)
            device_id = get_wifi_mac_address(current_activity);
        }

        // The fallback string is constant, so every device that reaches this branch gets the same
        // hashed result.
        if(device_id == null)
        {
            // Hard-coded fallback
            device_id = "00000000000000000000000000000000";
        }

        // Hashing gives one output form, whichever source supplied the ID.
        return NativeUtilities.md5_hash(device_id);
    }


}
