// Stand-in for Google Play Billing's AcknowledgePurchaseParams (the billing service is not here):
// the token of the purchase to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams
{
	final String m_purchase_token;

	private AcknowledgePurchaseParams(String purchase_token)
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

		public AcknowledgePurchaseParams build()
		{
			return new AcknowledgePurchaseParams(m_purchase_token);
		}
	}
}
