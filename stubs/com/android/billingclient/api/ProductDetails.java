// Stand-in for Google Play Billing's ProductDetails (the billing service is not here): one entry
// of the stand-in's catalog file (catalog.json beside this file).
package com.android.billingclient.api;

import org.json.JSONObject;

public final class ProductDetails
{
	private final JSONObject m_entry;

	ProductDetails(JSONObject entry)
	{
		m_entry = entry;
	}

	public String getProductId()
	{
		return m_entry.optString("id");
	}

	public String getProductType()
	{
		return m_entry.optString("type");
	}

	public String getTitle()
	{
		return m_entry.optString("title");
	}

	public String getDescription()
	{
		return m_entry.optString("description");
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
	{
		return new OneTimePurchaseOfferDetails();
	}

	public final class OneTimePurchaseOfferDetails
	{
		public String getFormattedPrice()
		{
			return m_entry.optString("price");
		}

		public String getPriceCurrencyCode()
		{
			return m_entry.optString("currency");
		}

		public long getPriceAmountMicros()
		{
			return m_entry.optLong("micros");
		}
	}
}
