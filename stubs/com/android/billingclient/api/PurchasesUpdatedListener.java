// Stand-in for Google Play Billing's PurchasesUpdatedListener (the billing service is not here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
	void onPurchasesUpdated(BillingResult billing_result, List<Purchase> purchases);
}
