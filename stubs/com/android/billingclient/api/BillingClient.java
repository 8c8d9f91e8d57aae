// Stand-in for Google Play Billing's BillingClient (Google Play's billing service is not here). It
// answers unpaid: setup succeeds; product details come from the catalog file beside this class
// (catalog.json), and an id not in it is left out of the answer; the player owns no purchases; a
// purchase flow ends unpaid (USER_CANCELED); only an owned purchase is acknowledged or consumed.
// Answers reach the listeners on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient
{
	public static final class BillingResponseCode
	{
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class ProductType
	{
		public static final String INAPP = "inapp";
	}

	private final Handler m_main_handler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener m_purchases_updated_listener;
	// The purchases the player owns: none.
	private final List<Purchase> m_owned_purchases = new ArrayList<>();
	// The tokens of the owned purchases that were acknowledged.
	private final Set<String> m_acknowledged_tokens = new HashSet<>();

	private BillingClient(PurchasesUpdatedListener purchases_updated_listener)
	{
		m_purchases_updated_listener = purchases_updated_listener;
	}

	/**
	 * The context is ignored here, while Google's library uses it to reach the Play Store's
	 * billing service.
	 */
	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	public void startConnection(BillingClientStateListener listener)
	{
		m_main_handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
	{
		List<ProductDetails> found = new ArrayList<>();
		try(InputStream stream = BillingClient.class.getResourceAsStream("catalog.json"))
		{
			JSONArray catalog = new JSONArray(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
			for(QueryProductDetailsParams.Product product : params.m_products)
			{
				for(int i = 0; i < catalog.length(); ++i)
				{
					JSONObject entry = catalog.getJSONObject(i);
					if(product.m_product_id.equals(entry.getString("id")) && product.m_product_type.equals(entry.getString("type")))
					{
						found.add(new ProductDetails(entry));
					}
				}
			}
		}
		catch(Exception exception)
		{
			// A missing or unreadable catalog throws here, at the call. Google's library reports
			// failures through the BillingResult given to the listener.
			throw new RuntimeException("BillingClient stand-in: cannot read catalog.json", exception);
		}
		m_main_handler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
	{
		List<Purchase> owned = new ArrayList<>(m_owned_purchases);
		m_main_handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		m_main_handler.post(() -> m_purchases_updated_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase flow was left unpaid."), null));
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
	{
		boolean owned = m_owned_purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.m_purchase_token));
		BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "") : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned.");
		m_main_handler.post(() -> listener.onConsumeResponse(result, params.m_purchase_token));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
	{
		boolean owned = m_owned_purchases.stream().anyMatch(purchase -> purchase.getPurchaseToken().equals(params.m_purchase_token));
		if(owned)
		{
			m_acknowledged_tokens.add(params.m_purchase_token);
		}
		BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "") : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned.");
		m_main_handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
	}

	public static final class Builder
	{
		private PurchasesUpdatedListener m_listener;

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			m_listener = listener;
			return this;
		}

		/**
		 * Does nothing in this stub. In Google's library this turns on support for purchases that
		 * are pending payment.
		 */
		public Builder enablePendingPurchases()
		{
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient(m_listener);
		}
	}
}
