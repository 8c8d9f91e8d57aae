// Stand-in for Google Play Billing's QueryPurchasesParams (the billing service is not here): the
// type of the owned purchases to list.
package com.android.billingclient.api;

public final class QueryPurchasesParams
{
	final String m_product_type;

	private QueryPurchasesParams(String product_type)
	{
		m_product_type = product_type;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private String m_product_type;

		public Builder setProductType(String product_type)
		{
			m_product_type = product_type;
			return this;
		}

		public QueryPurchasesParams build()
		{
			return new QueryPurchasesParams(m_product_type);
		}
	}
}
