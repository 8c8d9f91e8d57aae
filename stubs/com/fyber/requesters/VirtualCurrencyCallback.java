// Stand-in for the Fyber SDK's VirtualCurrencyCallback (the Fyber SDK is not served here): the
// answers to a virtual currency request.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback
{
	void onSuccess(VirtualCurrencyResponse response);

	void onError(VirtualCurrencyErrorResponse error_response);
}
