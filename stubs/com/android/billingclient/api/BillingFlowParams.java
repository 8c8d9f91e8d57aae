// Stand-in for Google Play Billing's BillingFlowParams (the billing service is not here): the
// products a purchase flow is for.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams
{
	final List<ProductDetailsParams> m_product_details_params;

	private BillingFlowParams(List<ProductDetailsParams> product_details_params)
	{
		m_product_details_params = product_details_params;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private List<ProductDetailsParams> m_product_details_params;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> product_details_params)
		{
			m_product_details_params = product_details_params;
			return this;
		}

		/**
		 * Builds even when the list is null or empty, with no check; in Play Billing, build throws
		 * when no product details are given.
		 */
		public BillingFlowParams build()
		{
			return new BillingFlowParams(m_product_details_params);
		}
	}

	public static final class ProductDetailsParams
	{
		final ProductDetails m_product_details;

		private ProductDetailsParams(ProductDetails product_details)
		{
			m_product_details = product_details;
		}

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static final class Builder
		{
			private ProductDetails m_product_details;

			public Builder setProductDetails(ProductDetails product_details)
			{
				m_product_details = product_details;
				return this;
			}

			public ProductDetailsParams build()
			{
				return new ProductDetailsParams(m_product_details);
			}
		}
	}
}
