/*
 * Checks for, launches, or opens the store page of another app by package name, using the current
 * activity's package manager. launch_application falls back to open_market when the app has no
 * launch intent and the caller asks for that. open_market tries the market scheme first and then
 * the web store address.
 */
package com.drarotra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MarketUtilities
{
	public static boolean is_application_installed(String uri)
	{
		PackageManager pm = NativeUtilities.get_activity().getPackageManager();
		boolean app_installed = false;
		try
		{
			// Any package info means the app is installed; NameNotFoundException means it is not.
			PackageInfo info = pm.getPackageInfo(uri, 0);
			if (info != null)
			{
				app_installed = true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		return app_installed;
	}

	public static void launch_application(String uri, boolean goto_google_play)
	{
		// getLaunchIntentForPackage returns null when the package is absent or has no launcher
		// activity. In that case nothing happens unless goto_google_play is set.
		Intent launcher = NativeUtilities.get_activity().getPackageManager().getLaunchIntentForPackage(uri);

		if (launcher != null)
		{
			launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NativeUtilities.get_activity().startActivity(launcher);
		}
		else if (goto_google_play)
		{
			open_market(uri);
		}
	}

	public static void open_market(String uri)
	{
		Intent goto_google_play = new Intent();
		goto_google_play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		goto_google_play.setAction(Intent.ACTION_VIEW);
		Activity cur_activity = NativeUtilities.get_activity();

		try
		{
			goto_google_play.setData(Uri.parse("market://details?id=" + uri));
			cur_activity.startActivity(goto_google_play);
		}
		catch (ActivityNotFoundException anfe)
		{
			goto_google_play.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + uri));
			cur_activity.startActivity(goto_google_play);
		}
	}

}
