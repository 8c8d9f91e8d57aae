// Stand-in for the Fyber SDK's VirtualCurrencyResponse (the Fyber SDK is not served here): the
// coins earned since the last check and the latest transaction id.
package com.fyber.currency;

public class VirtualCurrencyResponse
{
	private final double m_delta_of_coins;
	private final String m_latest_transaction_id;

	public VirtualCurrencyResponse(double delta_of_coins, String latest_transaction_id)
	{
		m_delta_of_coins = delta_of_coins;
		m_latest_transaction_id = latest_transaction_id;
	}

	public double getDeltaOfCoins()
	{
		return m_delta_of_coins;
	}

	public String getLatestTransactionId()
	{
		return m_latest_transaction_id;
	}
}
