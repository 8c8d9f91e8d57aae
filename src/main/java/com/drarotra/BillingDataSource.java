/*
 * Wraps Google Play's BillingClient as one shared instance. The constructor connects, and on a
 * successful setup onBillingSetupFinished queries the product details and the purchases already
 * owned. Results go out through the LiveData values and three listener lists. A purchase enters
 * m_purchases_list only when Security.verify_purchase accepts its signature and it is PURCHASED,
 * and it is acknowledged at that point. consumeInappPurchase looks a purchase up there by product
 * id; a successful consume posts its products and then removes it.
 */
package com.drarotra;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects Google Play's billing client, keeps the details of the game's products and the
 * purchases the player owns, and runs the purchase and consume flows. The billing client answers
 * on the main thread, where the LiveData values are set.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener
{
    /**
     * Set by the first getInstance call. Later calls return it, and the ids they pass have no
     * effect.
     */
    private static BillingDataSource s_instance;

    // The verified purchases the player owns, newest last.
    public List<Purchase> m_purchases_list = new ArrayList<>();

    private final BillingClient m_billing_client;
    /**
     * The ids as given to the first getInstance call, used for the single details query after
     * setup.
     */
    private final List<String> m_inapp_product_ids;
    // An entry for each product the store knows, in the game's order.
    private final Map<String, MutableLiveData<ProductDetails>> m_product_details = new LinkedHashMap<>();
    private final MutableLiveData<List<String>> m_new_purchases = new MutableLiveData<>();
    private final MutableLiveData<List<String>> m_consumed_purchases = new MutableLiveData<>();
    /**
     * CopyOnWriteArrayList, because the products-received listeners are walked on a new thread
     * while add_* calls may come from elsewhere.
     */
    private final List<ProductsReceivedListener> m_products_received_listeners = new CopyOnWriteArrayList<>();
    private final List<PendingPurchasesReceivedListener> m_pending_purchases_received_listeners = new CopyOnWriteArrayList<>();
    private final List<PurchaseErrorListener> m_purchase_error_listeners = new CopyOnWriteArrayList<>();

    /**
     * GCIAPPlugin sells in-app products only and passes null for the subscription and auto-consume
     * ids.
     */
    public static synchronized BillingDataSource getInstance(Application application, String[] inapp_product_ids, String[] subscription_ids, String[] auto_consume_ids)
    {
        if(null == s_instance)
        {
            s_instance = new BillingDataSource(application, inapp_product_ids);
        }

        return s_instance;
    }

    private BillingDataSource(Application application, String[] inapp_product_ids)
    {
        // Each id gets an empty LiveData entry up front, so getProductDetails lists every
        // requested product before the store answers. Duplicate ids share one entry.
        m_inapp_product_ids = Arrays.asList(inapp_product_ids);
        for(String product_id : m_inapp_product_ids)
        {
            m_product_details.put(product_id, new MutableLiveData<>());
        }

        // The billing library requires enablePendingPurchases before build. startConnection
        // answers through onBillingSetupFinished or onBillingServiceDisconnected on this object.
        m_billing_client = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        m_billing_client.startConnection(this);
    }

    public LiveData<List<String>> observeNewPurchases()
    {
        return m_new_purchases;
    }

    public LiveData<List<String>> observeConsumedPurchases()
    {
        return m_consumed_purchases;
    }

    public Map<String, MutableLiveData<ProductDetails>> getProductDetails()
    {
        return m_product_details;
    }

    public void add_products_received_listener(ProductsReceivedListener listener)
    {
        m_products_received_listeners.add(listener);
    }

    public void add_pending_purchases_received_listener(PendingPurchasesReceivedListener listener)
    {
        m_pending_purchases_received_listeners.add(listener);
    }

    public void add_purchase_error_listener(PurchaseErrorListener listener)
    {
        m_purchase_error_listeners.add(listener);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billing_result)
    {
        // On failure nothing is queried, no listener is called, and there is no retry here.
        if(BillingClient.BillingResponseCode.OK != billing_result.getResponseCode())
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "BillingDataSource: billing setup failed: " + billing_result.getDebugMessage());
            return;
        }

        query_product_details(m_inapp_product_ids, BillingClient.ProductType.INAPP);

        // Restores purchases made earlier. Each verified, paid purchase is added and acknowledged,
        // then every pending-purchases listener gets the whole list, even when it is empty.
        m_billing_client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
            if(BillingClient.BillingResponseCode.OK != result.getResponseCode())
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "BillingDataSource: query purchases failed: " + result.getDebugMessage());
                return;
            }

            for(Purchase purchase : purchases)
            {
                if(Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState() && Security.verify_purchase(purchase.getOriginalJson(), purchase.getSignature()))
                {
                    m_purchases_list.add(purchase);
                    acknowledge(purchase);
                }
            }
            for(PendingPurchasesReceivedListener listener : m_pending_purchases_received_listeners)
            {
                listener.on_pending_purchases_received(m_purchases_list);
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "BillingDataSource: billing service disconnected.");
    }

    private void query_product_details(List<String> product_ids, String product_type)
    {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for(String product_id : product_ids)
        {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product_id).setProductType(product_type).build());
        }

        m_billing_client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, product_details_list) -> {
            if(BillingClient.BillingResponseCode.OK != result.getResponseCode())
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "BillingDataSource: query product details failed: " + result.getDebugMessage());
                return;
            }

            for(ProductDetails details : product_details_list)
            {
                // The store answers only for ids that were asked for, and each of those has an
                // entry.
                m_product_details.get(details.getProductId()).setValue(details);
            }
            // A product the store does not know gets no details: it is dropped, so no one waits for it.
            for(String product_id : product_ids)
            {
                // Example: for ids gems_100 and no_ads, if only gems_100 comes back, no_ads still
                // holds null and is removed.
                if(null == m_product_details.get(product_id).getValue())
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "BillingDataSource: unknown product: " + product_id);
                    m_product_details.remove(product_id);
                }
            }

            // The listeners wait on the details with Thread.sleep: not on the main thread.
            new Thread(() -> {
                for(ProductsReceivedListener listener : m_products_received_listeners)
                {
                    listener.on_products_received();
                }
            }, "BillingDataSource.products_received").start();
        });
    }

    public void launchBillingFlow(Activity activity, String product_id)
    {
        // A null entry means an id never passed to getInstance or one removed as unknown. A null
        // value means the details query has not answered or has failed.
        MutableLiveData<ProductDetails> details = m_product_details.get(product_id);
        if(null == details || null == details.getValue())
        {
            report_purchase_error("BillingDataSource: launchBillingFlow: no details for product: " + product_id);
            return;
        }

        BillingFlowParams.ProductDetailsParams product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.getValue()).build();
        activity.runOnUiThread(() -> {
            // The result here only tells whether the flow started; the purchase itself arrives in
            // onPurchasesUpdated.
            BillingResult result = m_billing_client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(product)).build());
            if(BillingClient.BillingResponseCode.OK != result.getResponseCode())
            {
                report_purchase_error("BillingDataSource: launchBillingFlow failed: " + result.getDebugMessage());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billing_result, List<Purchase> purchases)
    {
        // A cancelled purchase and every other non-OK code end here, and the error listeners get
        // the code in the message.
        if(BillingClient.BillingResponseCode.OK != billing_result.getResponseCode() || null == purchases)
        {
            report_purchase_error("BillingDataSource: purchase failed: response code " + billing_result.getResponseCode() + ": " + billing_result.getDebugMessage());
            return;
        }

        for(Purchase purchase : purchases)
        {
            // The signature check comes before the state check, so a pending purchase with a bad
            // signature is still reported.
            if(!Security.verify_purchase(purchase.getOriginalJson(), purchase.getSignature()))
            {
                report_purchase_error("BillingDataSource: purchase signature did not verify: " + purchase.getOriginalJson());
                continue;
            }
            // A pending purchase is not paid yet; it comes again once it is.
            if(Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState())
            {
                continue;
            }

            m_purchases_list.add(purchase);
            acknowledge(purchase);
            // One setValue per purchase, carrying all of that purchase's product ids.
            m_new_purchases.setValue(purchase.getProducts());
        }
    }

    // Google Play refunds a purchase that is not acknowledged within three days.
    private void acknowledge(Purchase purchase)
    {
        // Restored purchases may already be acknowledged, and they are skipped here.
        if(purchase.isAcknowledged())
        {
            return;
        }

        m_billing_client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
            if(BillingClient.BillingResponseCode.OK != result.getResponseCode())
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "BillingDataSource: acknowledge failed: " + result.getDebugMessage());
            }
        });
    }

    private void report_purchase_error(String error_str)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, error_str);
        for(PurchaseErrorListener listener : m_purchase_error_listeners)
        {
            listener.on_purchase_error(error_str);
        }
    }

    public void consumeInappPurchase(String product_id)
    {
        // The first owned purchase that holds the id is consumed, one per call. It stays in the
        // list until the consume succeeds, so a second call made before then picks the same
        // purchase again.
        for(Purchase purchase : m_purchases_list)
        {
            if(purchase.getProducts().contains(product_id))
            {
                consume(purchase);
                return;
            }
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "BillingDataSource: consumeInappPurchase: product not owned, nothing consumed: " + product_id);
    }

    private void consume(Purchase purchase)
    {
        m_billing_client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, purchase_token) -> {
            if(BillingClient.BillingResponseCode.OK != result.getResponseCode())
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "BillingDataSource: consume failed: " + result.getDebugMessage());
                return;
            }

            // Posted before the purchase leaves the list, so the observers can still match it.
            m_consumed_purchases.setValue(purchase.getProducts());
            m_purchases_list.remove(purchase);
        });
    }
}
