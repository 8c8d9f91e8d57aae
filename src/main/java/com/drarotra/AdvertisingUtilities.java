package com.drarotra;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Holds the one layout that ads are shown in, over the game's view. Its methods are called on the
 * UI thread.
 */
public class AdvertisingUtilities
{
    public enum ViewPosition { Bottom, Top }

    private static RelativeLayout s_activity_layout = null;

    private static RelativeLayout get_activity_layout()
    {
        if( s_activity_layout == null)
            s_activity_layout = new RelativeLayout( NativeUtilities.get_activity());
        return s_activity_layout;
    }

    /**
     * The ad layout, emptied of the ad views put in it before.
     */
    public static RelativeLayout get_cleaned_activity_layout()
    {
        get_activity_layout().removeAllViews();
        return s_activity_layout;
    }

    /**
     * Puts the layout over the activity's content, filling it; a layout already placed stays where it is.
     */
    public static void add_layout_to_unity( RelativeLayout layout)
    {
        if( layout.getParent() == null)
            ((ViewGroup) NativeUtilities.get_activity().findViewById( android.R.id.content)).addView( layout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void set_layout_position( ViewPosition position)
    {
        get_activity_layout().setGravity( Gravity.CENTER_HORIZONTAL | (position == ViewPosition.Top ? Gravity.TOP : Gravity.BOTTOM));
    }

    public static void set_activity_layout_visible( boolean visible)
    {
        get_activity_layout().setVisibility( visible ? View.VISIBLE : View.GONE);
    }

    public static void reset_activity_layout( View ad_view)
    {
        get_activity_layout().removeView( ad_view);
    }
}
