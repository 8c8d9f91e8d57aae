// Stand-in for Google Play Billing's ConsumeResponseListener (the billing service is not here).
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
	void onConsumeResponse(BillingResult billing_result, String purchase_token);
}
