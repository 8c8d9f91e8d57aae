// Stand-in for Google Play Billing's BillingClientStateListener (the billing service is not here).
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingSetupFinished(BillingResult billing_result);

	void onBillingServiceDisconnected();
}
