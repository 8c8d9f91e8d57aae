// Stand-in for Google Play Billing's BillingResult (the billing service is not here): a response
// code and its debug message.
package com.android.billingclient.api;

public final class BillingResult
{
	private final int m_response_code;
	private final String m_debug_message;

	BillingResult(int response_code, String debug_message)
	{
		m_response_code = response_code;
		m_debug_message = debug_message;
	}

	public int getResponseCode()
	{
		return m_response_code;
	}

	public String getDebugMessage()
	{
		return m_debug_message;
	}
}
