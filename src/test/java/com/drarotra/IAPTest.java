/*
 * Tests the in-app purchase plug-in against the billing client library's classes. init, given a
 * public key and product ids, queries product details and owned purchases. Purchases come back
 * through onPurchasesUpdated and are checked against an RSA signature, and consume_product acts on
 * an owned product by its purchase token. Callbacks are recorded as strings in m_calls; product
 * details arrive on another thread, so await polls the main looper until the expected prefix shows
 * up. reset_iap clears the plug-in singleton, its queried-products flag and the BillingDataSource
 * singleton, so each test runs init from scratch.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IAPTest extends PluginTestBase
{
	private static final String GEMS = "com.drarotra.gems_100";
	private static final String NO_ADS = "com.drarotra.no_ads";
	// Made here, so only this test can sign a purchase that verifies.
	private static final KeyPair s_keys = make_keys();

	/**
	 * Synchronized because callbacks can arrive from another thread while await iterates the list
	 * under the same lock.
	 */
	private final List<String> m_calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Each callback records its name followed by its JSON payload; the no-argument failure
	 * variants record the name alone.
	 */
	private final GCIAPCallback m_callback = new GCIAPCallback()
	{
		public void purchase_succeeded(String json) { m_calls.add("purchase_succeeded " + json); }
		public void purchase_failed(String json) { m_calls.add("purchase_failed " + json); }
		public void purchase_failed() { m_calls.add("purchase_failed"); }
		public void consume_purchase_succeeded(String json) { m_calls.add("consume_purchase_succeeded " + json); }
		public void consume_purchase_failed(String json) { m_calls.add("consume_purchase_failed " + json); }
		public void consume_purchase_failed() { m_calls.add("consume_purchase_failed"); }
		public void query_inventory_succeeded(String json) { m_calls.add("query_inventory_succeeded " + json); }
		public void query_purchases_succeeded(String json) { m_calls.add("query_purchases_succeeded " + json); }
	};

	/**
	 * Generates one 2048-bit RSA pair for the class: the private half signs purchases in
	 * signed_purchase and the public half is given to init in Base64.
	 */
	private static KeyPair make_keys()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		}
		catch(Exception exception)
		{
			// Checked exceptions are wrapped because make_keys runs from a static field
			// initialiser, which cannot throw them.
			throw new RuntimeException(exception);
		}
	}

	@Before
	public void reset_iap() throws Exception
	{
		clear_static(GCIAPPlugin.class, "s_instance");
		clear_static(GCIAPPlugin.class, "s_has_queried_products");
		clear_static(BillingDataSource.class, "s_instance");
	}

	private String public_key()
	{
		// NO_WRAP keeps the encoded key on one line without newline breaks.
		return Base64.encodeToString(s_keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** Runs the main looper until a call starting with prefix has come (products arrive on another thread). */
	private String await(String prefix) throws Exception
	{
		// Up to 500 rounds of idle() plus a 10 ms sleep, about five seconds, before giving up with
		// the calls seen so far.
		for(int i = 0; i < 500; ++i)
		{
			idle();
			// Iterating a synchronizedList needs its lock held, as other threads may add to it
			// meanwhile.
			synchronized(m_calls)
			{
				for(String call : m_calls)
				{
					if(call.startsWith(prefix))
					{
						// Returns the rest of the first matching call, trimmed;
						// "query_purchases_succeeded []" with that prefix gives "[]".
						return call.substring(prefix.length()).trim();
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + prefix + " in " + m_calls);
	}

	@Test
	public void init_reports_inventory_and_purchases_and_flows_end_unpaid() throws Exception
	{
		GCIAPPlugin plugin = GCIAPPlugin.Instance();
		// Each of these calls lacks something (an init, a key, a product id, a callback), and none
		// of them may create a billing source or fire a callback.
		plugin.purchase_product(GEMS);
		plugin.consume_product(GEMS);
		plugin.init("", new String[]{GEMS}, m_callback);
		plugin.init(public_key(), new String[0], m_callback);
		plugin.init(public_key(), new String[]{GEMS}, null);
		idle();
		assertNull(plugin.m_google_native);
		assertTrue(m_calls.isEmpty());

		// An id the store does not know comes back missing and is left out.
		plugin.init(public_key(), new String[]{GEMS, "com.drarotra.unknown", NO_ADS}, m_callback);
		JSONObject inventory = new JSONObject(await("query_inventory_succeeded"));
		assertEquals(0, inventory.getJSONArray("purchases").length());
		JSONArray products = inventory.getJSONArray("product_details");
		assertEquals(2, products.length());
		JSONObject gems = products.getJSONObject(0);
		assertEquals(GEMS, gems.getString("product_id"));
		assertEquals("inapp", gems.getString("type"));
		assertEquals("100 Gems", gems.getString("title"));
		assertEquals("A pouch of 100 gems.", gems.getString("description"));
		assertEquals("$0.99", gems.getString("price"));
		assertEquals("USD", gems.getString("currency_code"));
		// Micros are the price times one million: $0.99 is 990000 and $2.49 is 2490000.
		assertEquals(990000L, gems.getLong("price_amount_micros"));
		JSONObject no_ads = products.getJSONObject(1);
		assertEquals(NO_ADS, no_ads.getString("product_id"));
		assertEquals("$2.49", no_ads.getString("price"));
		assertEquals(2490000L, no_ads.getLong("price_amount_micros"));
		assertEquals("[]", await("query_purchases_succeeded"));

		plugin.purchase_product(GEMS);
		// With no purchase delivered, the flow ends in a failure that reports response code 1.
		assertTrue(await("purchase_failed").contains("response code 1"));
		plugin.consume_product(GEMS);
		idle();
		// The three calls are the inventory, the purchases and the failed purchase; consuming a
		// product that is not owned adds nothing.
		assertEquals(3, m_calls.size());
	}

	private Purchase signed_purchase(String order_id, String token) throws Exception
	{
		// The JSON is signed byte for byte as UTF-8, so any later change to this text makes
		// verification fail.
		String json = "{\"orderId\":\"" + order_id + "\",\"packageName\":\"com.drarotra.game\",\"productIds\":[\"" + GEMS + "\"],"
				+ "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(s_keys.getPrivate());
		signer.update(json.getBytes(StandardCharsets.UTF_8));
		return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
	}

	/** A field of the billing stand-in that the plug-in's BillingDataSource talks to. */
	private Object billing_client_field(String name) throws Exception
	{
		// Reaches the billing client held by the plug-in's data source, then one of its private
		// fields by name.
		Field client_field = BillingDataSource.class.getDeclaredField("m_billing_client");
		client_field.setAccessible(true);
		Field field = BillingClient.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(client_field.get(GCIAPPlugin.Instance().m_google_native));
	}

	/** Plays the store's side of a paid flow: the stand-in owns the purchase and delivers it. */
	@SuppressWarnings("unchecked")
	private void deliver(Purchase purchase) throws Exception
	{
		BillingDataSource source = GCIAPPlugin.Instance().m_google_native;
		((List<Purchase>) billing_client_field("m_owned_purchases")).add(purchase);
		// BillingResult has no public constructor taking a code and a message, so it is opened by
		// reflection.
		Constructor<BillingResult> ok = BillingResult.class.getDeclaredConstructor(int.class, String.class);
		ok.setAccessible(true);
		// Calls the purchase listener as the store would after a paid flow, with the purchase
		// already in the owned list.
		source.onPurchasesUpdated(ok.newInstance(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(purchase));
		idle();
	}

	@Test
	public void signed_purchase_succeeds_and_consumes_and_bad_signature_fails() throws Exception
	{
		GCIAPPlugin plugin = GCIAPPlugin.Instance();
		plugin.init(public_key(), new String[]{GEMS, NO_ADS}, m_callback);
		await("query_inventory_succeeded");

		deliver(signed_purchase("GPA.1", "token-1"));
		JSONObject purchase = new JSONObject(await("purchase_succeeded"));
		assertEquals("GPA.1", purchase.getString("order_id"));
		assertEquals(GEMS, purchase.getJSONArray("product_id").getString(0));
		assertEquals("token-1", purchase.getString("purchase_token"));
		// A verified purchase is acknowledged by its token.
		assertEquals(Collections.singleton("token-1"), billing_client_field("m_acknowledged_tokens"));

		// Only the owned product is consumed, by its token.
		plugin.consume_product(NO_ADS);
		idle();
		// NO_ADS is not owned, so consuming it sends nothing and the count stays at three:
		// inventory, purchases and the success.
		assertEquals(3, m_calls.size());
		plugin.consume_product(GEMS);
		assertEquals("token-1", new JSONObject(await("consume_purchase_succeeded")).getString("purchase_token"));

		Purchase signed = signed_purchase("GPA.2", "token-2");
		// The order id is changed after signing, so the kept signature no longer matches the JSON.
		deliver(new Purchase(signed.getOriginalJson().replace("GPA.2", "GPA.3"), signed.getSignature()));
		assertTrue(await("purchase_failed").contains("did not verify"));
		// A purchase that fails verification is not kept in the data source's list.
		assertTrue(plugin.m_google_native.m_purchases_list.isEmpty());
	}
}
