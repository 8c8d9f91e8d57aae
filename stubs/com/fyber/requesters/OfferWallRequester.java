// Stand-in for the Fyber SDK's OfferWallRequester (the Fyber SDK is not served here): once Fyber
// was started, request answers onAdAvailable with an Intent that opens the offer wall for the
// started app and current user; before that, onRequestError. No network.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;

public class OfferWallRequester
{
	public static final String ACTION_OFFER_WALL = "com.fyber.action.OFFER_WALL";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CLOSE_ON_REDIRECT = "close_on_redirect";

	private final RequestCallback m_callback;
	private boolean m_close_on_redirect = true;

	private OfferWallRequester(RequestCallback callback)
	{
		m_callback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback)
	{
		return new OfferWallRequester(callback);
	}

	public OfferWallRequester closeOnRedirect(boolean close_on_redirect)
	{
		m_close_on_redirect = close_on_redirect;
		return this;
	}

	public void request(Context context)
	{
		Fyber.Settings settings = Fyber.started_settings();
		if (settings == null)
		{
			m_callback.onRequestError(new RequestError("Fyber was not started"));
			return;
		}
		Intent intent = new Intent(ACTION_OFFER_WALL).setPackage(context.getPackageName());
		intent.putExtra(EXTRA_APP_ID, settings.m_app_id);
		intent.putExtra(EXTRA_USER_ID, settings.m_user_id);
		intent.putExtra(EXTRA_CLOSE_ON_REDIRECT, m_close_on_redirect);
		m_callback.onAdAvailable(intent);
	}
}
