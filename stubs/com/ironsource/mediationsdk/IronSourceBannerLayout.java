// Stand-in for the IronSource mediation SDK's IronSourceBannerLayout (the SDK is not served here):
// the view a banner is shown in, made by IronSource.createBanner; its events go to its listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout
{
	final ISBannerSize m_size;
	BannerListener m_listener;
	boolean m_destroyed = false;

	IronSourceBannerLayout(Activity activity, ISBannerSize size)
	{
		super(activity);
		m_size = size;
	}

	public void setBannerListener(BannerListener listener)
	{
		m_listener = listener;
	}
}
