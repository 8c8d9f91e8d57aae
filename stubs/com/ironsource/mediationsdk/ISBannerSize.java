// Stand-in for the IronSource mediation SDK's ISBannerSize (the SDK is not served here): a banner's
// size in dp; BANNER is the standard 320 x 50.
package com.ironsource.mediationsdk;

public class ISBannerSize
{
	public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

	final int m_width_dp;
	final int m_height_dp;

	private ISBannerSize(int width_dp, int height_dp)
	{
		m_width_dp = width_dp;
		m_height_dp = height_dp;
	}
}
