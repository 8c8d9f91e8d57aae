// Stand-in for Google Play Billing's ProductDetailsResponseListener (the billing service is not here).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener
{
	void onProductDetailsResponse(BillingResult billing_result, List<ProductDetails> product_details_list);
}
