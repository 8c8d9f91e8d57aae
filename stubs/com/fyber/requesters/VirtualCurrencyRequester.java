// Stand-in for the Fyber SDK's VirtualCurrencyRequester (the Fyber SDK is not served here): once
// Fyber was started, request answers onSuccess with the player's account; no offer can be completed
// here, so the account holds no new coins (delta 0) and no transaction (null id). Before start,
// onError. No network.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester
{
	private final VirtualCurrencyCallback m_callback;

	private VirtualCurrencyRequester(VirtualCurrencyCallback callback)
	{
		m_callback = callback;
	}

	public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback)
	{
		return new VirtualCurrencyRequester(callback);
	}

	public void request(Context context)
	{
		if (Fyber.started_settings() == null)
		{
			m_callback.onError(new VirtualCurrencyErrorResponse("Fyber was not started"));
			return;
		}
		m_callback.onSuccess(new VirtualCurrencyResponse(0, null));
	}
}
