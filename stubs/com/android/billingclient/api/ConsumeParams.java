// Stand-in for Google Play Billing's ConsumeParams (the billing service is not here): the token
// of the purchase to consume.
package com.android.billingclient.api;

public final class ConsumeParams
{
	final String m_purchase_token;

	private ConsumeParams(String purchase_token)
	{
		m_purchase_token = purchase_token;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private String m_purchase_token;

		public Builder setPurchaseToken(String purchase_token)
		{
			m_purchase_token = purchase_token;
			return this;
		}

		public ConsumeParams build()
		{
			return new ConsumeParams(m_purchase_token);
		}
	}
}
