// Stand-in for Google Play Billing's Purchase (the billing service is not here): a purchase as its
// original JSON and the signature over that JSON; the getters read the JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase
{
	public static final class PurchaseState
	{
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final String m_original_json;
	private final String m_signature;
	private final JSONObject m_json;

	public Purchase(String original_json, String signature) throws JSONException
	{
		m_original_json = original_json;
		m_signature = signature;
		m_json = new JSONObject(original_json);
	}

	public String getOriginalJson()
	{
		return m_original_json;
	}

	public String getSignature()
	{
		return m_signature;
	}

	public String getOrderId()
	{
		return m_json.optString("orderId");
	}

	public String getPackageName()
	{
		return m_json.optString("packageName");
	}

	public List<String> getProducts()
	{
		List<String> products = new ArrayList<>();
		JSONArray ids = m_json.optJSONArray("productIds");
		for(int i = 0; null != ids && i < ids.length(); ++i)
		{
			products.add(ids.optString(i));
		}
		return products;
	}

	public long getPurchaseTime()
	{
		return m_json.optLong("purchaseTime");
	}

	public String getPurchaseToken()
	{
		return m_json.optString("purchaseToken");
	}

	public boolean isAcknowledged()
	{
		return m_json.optBoolean("acknowledged");
	}

	// In the JSON, 0 is purchased and 4 is pending.
	public int getPurchaseState()
	{
		switch(m_json.optInt("purchaseState", -1))
		{
			case 0:
				return PurchaseState.PURCHASED;
			case 4:
				return PurchaseState.PENDING;
			default:
				return PurchaseState.UNSPECIFIED_STATE;
		}
	}
}
