// Stand-in for the IronSource SDK's SupersonicConfig (the SDK is not served here): the offer
// wall's settings; the only one here is whether credits are reported to the app (client side).
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig
{
	private static final SupersonicConfig s_config = new SupersonicConfig();

	private boolean m_client_side_callbacks = false;

	public static SupersonicConfig getConfigObj()
	{
		return s_config;
	}

	public void setClientSideCallbacks(boolean client_side_callbacks)
	{
		m_client_side_callbacks = client_side_callbacks;
	}
}
