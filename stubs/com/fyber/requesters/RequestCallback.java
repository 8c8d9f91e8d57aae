// Stand-in for the Fyber SDK's RequestCallback (the Fyber SDK is not served here): the answers to
// an offer wall request.
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback
{
	void onAdAvailable(Intent intent);

	void onAdNotAvailable(AdFormat ad_format);

	void onRequestError(RequestError request_error);
}
