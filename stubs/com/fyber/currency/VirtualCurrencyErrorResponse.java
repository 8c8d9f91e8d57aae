// Stand-in for the Fyber SDK's VirtualCurrencyErrorResponse (the Fyber SDK is not served here):
// why a virtual currency request failed.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse
{
	private final String m_error_message;

	public VirtualCurrencyErrorResponse(String error_message)
	{
		m_error_message = error_message;
	}

	public String getErrorMessage()
	{
		return m_error_message;
	}
}
