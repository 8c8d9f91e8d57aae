/*
 * Decides whether QA automation logging is active, and writes automation log lines when it is. Two
 * checks are made, in this order. First, an installed package named by QATOOLKIT_PACKAGE_NAME must
 * have a first signature whose SHA-256 equals the stored fingerprint. Second, a settings file in
 * the external storage QAToolkit folder must hold JSON with AutomationEnabled set to true. Both
 * answers are cached in static flags on first use, so later changes to the package or the file are
 * not seen while the process lives. log sends its lines through NativeLogger.log_raw with the
 * GCAutomation tag.
 */
package com.drarotra;

import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GCAutomation
{
    //------------------------------------------------------------------------------------------------------
    // VARS
    //------------------------------------------------------------------------------------------------------
    private static final String GC_AUTOMATION_TAG = "GCAutomation";
    
    // QA Side
    private static final String QATOOLKIT_PACKAGE_NAME = "com.drarotra.qatoolkit";
    
    // Fingerprint
    private static boolean s_have_checked_for_qatoolkit = false;
    /**
     * Holds the signature check result; it only means something once s_have_checked_for_qatoolkit
     * is true.
     */
    private static boolean s_is_qatoolkit_available = false;
    
    // Settings File
    private static final String QATOOLKIT_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "QAToolkit").getAbsolutePath();
    /**
     * The path is computed once at class load from the external storage directory, and the file
     * must contain a single JSON object.
     */
    private static final String QATOOLKIT_SETTINGS_PATH = new File(QATOOLKIT_PATH, "QAToolkit.settings").getAbsolutePath();
    private static final String AUTOMATION_ENABLED_KEY = "AutomationEnabled";
    /**
     * is_enabled caches its answer here. The flag below tells a real cached false apart from the
     * default.
     */
    private static boolean s_is_automation_enabled = false;
    private static boolean s_has_automation_enabled_been_cached = false;
        
    //------------------------------------------------------------------------------------------------------
    // QATOOLKIT FINGERPRINT
    //------------------------------------------------------------------------------------------------------
    private static final byte[] s_qatoolkit_sha256_fingerprint
    = { (byte)0xCB, (byte)0x8A, (byte)0x18, (byte)0x92, (byte)0x08, (byte)0x48, (byte)0xBE, (byte)0xD1, (byte)0xA0, (byte)0x11, (byte)0x91, (byte)0x4A, (byte)0xA2, (byte)0x38, (byte)0x4F, (byte)0x0A, (byte)0xA7, (byte)0x48, (byte)0x34, (byte)0x39, (byte)0xAC, (byte)0x1B, (byte)0x26, (byte)0xA6, (byte)0x79, (byte)0xDD, (byte)0xB3, (byte)0xA8, (byte)0x9E, (byte)0x1D, (byte)0xDD, (byte)0xFA };

    /**
     * Returns true only when the package exists, has at least one signature, and the SHA-256 of
     * signature zero equals s_qatoolkit_sha256_fingerprint byte for byte. Each failure path logs
     * at DEBUG and returns false.
     */
    private static boolean does_qatoolkit_fingerprint_match()
    {
        android.content.pm.PackageInfo packageInfo = null;
        android.content.pm.Signature[] sigs = null;
        PackageManager pm = NativeUtilities.get_activity().getPackageManager();

        try
        {
            packageInfo = pm.getPackageInfo(QATOOLKIT_PACKAGE_NAME, android.content.pm.PackageManager.GET_SIGNATURES);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: NameNotFoundException");
            return false;
        }

        sigs = packageInfo.signatures;        
        // Only sigs[0] is hashed; any further signatures are not examined.
        if ( sigs.length == 0 )
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: no signatures found");
            return false;
        }

        // Compute the SHA-256 for the package signature 
        android.content.pm.Signature sig = sigs[0];
        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: NoSuchAlgorithmException");
            return false;
        }
        
        messageDigest.update(sig.toByteArray());
        byte[] sha256_fingerprint = messageDigest.digest();
        
        // A SHA-256 digest is 32 bytes, the same as the 32 entries of the stored array, so this
        // only trips if that array changes length.
        if ( sha256_fingerprint.length != s_qatoolkit_sha256_fingerprint.length )
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: fingerprint lengths do not match");
            return false;
        }
       
        // Stops at the first differing byte and logs its index.
        for ( int i = 0; i < sha256_fingerprint.length; ++i )
        {
            if ( sha256_fingerprint[ i ] != s_qatoolkit_sha256_fingerprint[ i ] )
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: fingerprint mismatch at index " + i);
                return false;
            }
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: fingerprints matched");
        return true;
    }
    
    public static boolean is_qatoolkit_available()
    {
        // The flag is set before the check runs, and the result is kept even when it is false, so
        // a missing package is looked up only once per process.
        if ( !s_have_checked_for_qatoolkit )
        {
            s_have_checked_for_qatoolkit = true;
            s_is_qatoolkit_available = does_qatoolkit_fingerprint_match();
        }
        return s_is_qatoolkit_available;
    }
    
    public static String get_qatoolkit_path()
    {
        return QATOOLKIT_PATH;    
    }
    
    //------------------------------------------------------------------------------------------------------
    // QATOOLKIT SETTINGS
    //------------------------------------------------------------------------------------------------------
    public static boolean is_enabled()
    {
        // The first call parses the settings and logs which way the answer went. Later calls
        // return the cached flag silently.
        if ( s_has_automation_enabled_been_cached )
            return s_is_automation_enabled;
        
        s_has_automation_enabled_been_cached = true;
        s_is_automation_enabled = ( parse_qatoolkit_settings() );
        if ( s_is_automation_enabled )
            NativeLogger.log_raw("Automation is enabled!", GC_AUTOMATION_TAG);
        else
            NativeLogger.log_raw("Automation is NOT enabled!", GC_AUTOMATION_TAG);
        
        return s_is_automation_enabled;
    }
    
    /**
     * Returns false without opening the file when the package check fails. Otherwise it reads
     * every line, rejoins them with the platform separator, parses the text as JSON and returns
     * AutomationEnabled. A missing file, bad JSON, a missing key or a value getBoolean cannot read
     * all land in the empty catch and give false.
     */
    public static boolean parse_qatoolkit_settings()
    {
        if ( !is_qatoolkit_available() )
            return false;
        
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: Checking for QA Toolkit settings file at location " + QATOOLKIT_SETTINGS_PATH);
        
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader( new FileReader( QATOOLKIT_SETTINGS_PATH ) );
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            while ( line != null )
            {
                sb.append( line );
                sb.append( System.lineSeparator() );
                line = reader.readLine();
            }
            final String contents = sb.toString();
            try
            {
                reader.close();
            }
            catch ( Exception exc2 )
            {
            }
            
            final JSONObject json_object = new JSONObject( contents );
            return json_object.getBoolean(AUTOMATION_ENABLED_KEY);
        }
        catch ( Exception exc )
        {
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch ( Exception exc2 )
            {
            }
        }
        
        return false;
    }
    
    //------------------------------------------------------------------------------------------------------
    // LOGS
    //------------------------------------------------------------------------------------------------------
    public static void log( final String log_message )
    {
        // Logs the message alone, with no JSON part.
        log( log_message, null );
    }
    
    /**
     * Does nothing unless is_enabled is true, so the first call may trigger the package check and
     * the file read. For event_name Start and a map holding level=3, the line is
     * Start={"level":3}.
     */
    public static void log( final String event_name, final Map<String, ?> map )
    {
        if ( !is_enabled() )
            return;
        
        // The map is sent on as JSON appended to the event name
        String message = ( map != null ) ? event_name + "=" + new JSONObject( map ).toString() : event_name;
        NativeLogger.log_raw( message, GC_AUTOMATION_TAG );
    }
    
}
