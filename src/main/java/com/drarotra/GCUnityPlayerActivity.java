/*
 * Unity player activity that forwards each lifecycle and system callback to a
 * GCActivityObjectHelper built in onCreate. Every override calls the superclass first and the
 * helper second, except onSaveInstanceState, which lets the helper write into the bundle before
 * the superclass does. onResume also switches the window to fullscreen with hidden navigation each
 * time the activity resumes.
 */
package com.drarotra;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.unity3d.player.UnityPlayerActivity;

public class GCUnityPlayerActivity extends UnityPlayerActivity {

    /**
     * Created in onCreate after the superclass is created; if construction or the helper's
     * onCreate throws, the error is only logged.
     */
    private GCActivityObjectHelper m_activity_helper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        m_activity_helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        m_activity_helper.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        m_activity_helper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            m_activity_helper = new GCActivityObjectHelper(this);
            m_activity_helper.onCreate(savedInstanceState);
        }
        catch(Exception ex)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "Failed to create proxyHelper: " + ex.getMessage());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_activity_helper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        m_activity_helper.onNewIntent(intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        m_activity_helper.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        m_activity_helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        m_activity_helper.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        m_activity_helper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        m_activity_helper.onResume();

        // Hide the status and navigation bars
        Window window = getWindow();
        // Without a window, the helper's onResume has still run and only the fullscreen step is
        // skipped.
        if (window == null)
        {
            return;
        }

        // The new flags are OR-ed into the current visibility, so bits already set stay set.
        // Reapplying them on every resume restores them if they were cleared while the activity
        // was away.
        final View decor_view = window.getDecorView();
        final int systemUiVisibility = decor_view.getSystemUiVisibility();
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decor_view.setSystemUiVisibility(systemUiVisibility | flags);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The helper writes first, so its entries are in the bundle before the superclass adds its
        // own.
        m_activity_helper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        m_activity_helper.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        m_activity_helper.onStop();
    }
}
