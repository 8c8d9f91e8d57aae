// Stand-in for Google Play Billing's QueryProductDetailsParams (the billing service is not here):
// the products (id and type) whose details are asked for.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams
{
	final List<Product> m_products;

	private QueryProductDetailsParams(List<Product> products)
	{
		m_products = products;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private List<Product> m_products;

		public Builder setProductList(List<Product> products)
		{
			m_products = products;
			return this;
		}

		/**
		 * Builds even when the product list is null or empty, with no check; in Play Billing,
		 * build throws for an empty product list.
		 */
		public QueryProductDetailsParams build()
		{
			return new QueryProductDetailsParams(m_products);
		}
	}

	public static final class Product
	{
		final String m_product_id;
		final String m_product_type;

		private Product(String product_id, String product_type)
		{
			m_product_id = product_id;
			m_product_type = product_type;
		}

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static final class Builder
		{
			private String m_product_id;
			private String m_product_type;

			public Builder setProductId(String product_id)
			{
				m_product_id = product_id;
				return this;
			}

			public Builder setProductType(String product_type)
			{
				m_product_type = product_type;
				return this;
			}

			public Product build()
			{
				return new Product(m_product_id, m_product_type);
			}
		}
	}
}
