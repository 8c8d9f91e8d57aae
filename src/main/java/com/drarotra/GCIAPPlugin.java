/*
 * Connects a billing data source to a callback object and reports products and purchases to it as
 * JSON strings. init checks its inputs, stores the callback, sets the public key and creates the
 * data source. It then registers two observers on the UI thread and three listeners. The static
 * fields are state shared between the observers and listeners: s_purchases holds purchases so
 * later consume events can be matched, and s_has_queried_products stops init from running again
 * once product details have been delivered. purchase_product and consume_product pass through to
 * the data source, and only log an error if init has not yet created it.
 */
package com.drarotra;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GCIAPPlugin
{
    /**
     * Created on the first Instance() call and returned on every later call.
     */
    private static GCIAPPlugin s_instance;
    /**
     * Null until init gets past its input checks; purchase_product and consume_product test for
     * this before using it.
     */
    public BillingDataSource m_google_native;

    // Errors.
    private static final String ERROR_BILLING_NOT_RUNNING = "The billing service is not running or billing is not supported. Aborting.";

    // JSON.
    private static final String JSON_KEY_ORDER_ID = "order_id";
    private static final String JSON_KEY_PACKAGE_NAME = "package_name";
    private static final String JSON_KEY_PRODUCT_ID = "product_id";
    private static final String JSON_KEY_PURCHASE_TIME = "purchase_time";
    private static final String JSON_KEY_PURCHASE_TOKEN = "purchase_token";
    private static final String JSON_KEY_SIGNATURE = "signature";
    private static final String JSON_KEY_TYPE = "type";
    /**
     * Written as the type of every purchase map, whatever kind of product the purchase covers.
     */
    private static final String TYPE_IN_APP = "in_app";
    private static final String JSON_KEY_PRICE = "price";
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_DESCRIPTION = "description";
    private static final String JSON_KEY_PURCHASES = "purchases";
    private static final String JSON_KEY_PRODUCT_DETAILS = "product_details";
    private static final String JSON_KEY_CURRENCY_CODE = "currency_code";
    private static final String JSON_KEY_PRICE_AMOUNT_MICROS = "price_amount_micros";

    // A local list of all the product details received when the products received event fires.
    private static List<ProductDetails> s_all_available_products;

    // Cache of all purchase objects that have been received thus far.
    private static List<Purchase> s_purchases;

    /**
     * Assigned in init before any observer or listener is registered; every report goes through
     * this object.
     */
    private static GCIAPCallback s_callback_object;
    /**
     * Set only when product details arrive, not when init returns, so init can run again until the
     * first product report.
     */
    private static boolean s_has_queried_products = false;

    // Necessary to make asynchronous calls to the main thread of the APP.
    public Activity m_activity = NativeUtilities.get_activity();

    /**
     * Lazily creates the single shared instance; later calls return that same object.
     */
    public static GCIAPPlugin Instance()
    {
        if(null == s_instance)
        {
            s_instance = new GCIAPPlugin();
        }

        return s_instance;
    }

    /**
     * Reads the price, currency and micros from getOneTimePurchaseOfferDetails, so it expects a
     * product that has a one-time offer.
     */
    private HashMap<String, Object> prep_product_details_for_json(ProductDetails details)
    {
        HashMap<String, Object> product_data = new HashMap<>();
        product_data.put(JSON_KEY_PRODUCT_ID, details.getProductId());
        product_data.put(JSON_KEY_TYPE, details.getProductType());
        product_data.put(JSON_KEY_PRICE, details.getOneTimePurchaseOfferDetails().getFormattedPrice());
        product_data.put(JSON_KEY_TITLE, details.getTitle());
        product_data.put(JSON_KEY_DESCRIPTION, details.getDescription());
        product_data.put(JSON_KEY_CURRENCY_CODE, details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        // The amount is in micro-units of the currency, so a price of 1.99 is reported as 1990000.
        product_data.put(JSON_KEY_PRICE_AMOUNT_MICROS, details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());

        return product_data;
    }

    private HashMap<String, Object> prep_purchase_details_for_json(Purchase purchase_details)
    {
        HashMap<String, Object> product_data = new HashMap<>();

        product_data.put(JSON_KEY_TYPE, TYPE_IN_APP);
        product_data.put(JSON_KEY_ORDER_ID, purchase_details.getOrderId());
        product_data.put(JSON_KEY_PACKAGE_NAME, purchase_details.getPackageName());

        // Passing a zero-length array makes toArray return a String[] sized to the product list.
        final String[] empty = {};
        // Stored as an array because one purchase can cover several product ids.
        product_data.put(JSON_KEY_PRODUCT_ID, purchase_details.getProducts().toArray(empty));

        product_data.put(JSON_KEY_PURCHASE_TIME, purchase_details.getPurchaseTime());
        product_data.put(JSON_KEY_PURCHASE_TOKEN, purchase_details.getPurchaseToken());
        product_data.put(JSON_KEY_SIGNATURE, purchase_details.getSignature());

        return product_data;
    }

    /**
     * Only starts the consume; its result arrives later through the consumed-purchases observer
     * set up in init.
     */
    public void consume_product(String product_id)
    {
        if(null == m_google_native)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIAPPlugin: consume_product: attempted to consume: " + product_id + " but could not because: " + ERROR_BILLING_NOT_RUNNING);
            return;
        }

        m_google_native.consumeInappPurchase(product_id);
    }

    /**
     * Any failed check logs and returns before shared state is touched. This means a rejected call
     * leaves the callback, the caches and m_google_native as they were.
     */
    public void init(String public_key, String[] product_ids, GCIAPCallback callback_object)
    {
        if(s_has_queried_products)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIAPPlugin: init hit a second time, skipping...");
            return;
        }

        if(TextUtils.isEmpty(public_key))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIAPPlugin: init: received a null public_key.  Unable to start IAP billing system.");
            return;
        }

        if(null == product_ids || 0 == product_ids.length)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIAPPlugin: init: received a null product_ids array.  Unable to start IAP billing system.");
            return;
        }

        if(null == callback_object)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIAPPlugin: init: received a null callback_object.  Unable to start IAP billing system.");
            return;
        }

        // Initialize the container for all the available products.
        s_all_available_products = new ArrayList<>();

        // Initialize the purchases container.
        s_purchases = new ArrayList<>();

        s_callback_object = callback_object;

        Security.set_encoded_public_key(public_key);

        /**
         * Create the billing data source from the application and the product id strings.
         */
        m_google_native = BillingDataSource.getInstance(NativeUtilities.get_activity().getApplication(),
                product_ids,
                null,
                null);

        // Add an observer.
        run_async_on_ui_thread(new Runnable() {
            @Override
            public void run() {
                // observeForever has to be called on the main thread, which is why it is wrapped
                // in run_async_on_ui_thread. The observer is never removed, so it fires for every
                // later change.
                m_google_native.observeNewPurchases().observeForever(product_id_list -> {
                    if(null == product_id_list)
                    {
                        return;
                    }

                    // Assigns the data source's own list object, so later changes the data source
                    // makes to that list are visible through s_purchases as well.
                    s_purchases = m_google_native.m_purchases_list;

                    if(0 == s_purchases.size())
                    {
                        return;
                    }

                    // Reports only the last element of the list, not every purchase in it.
                    String json_list_str = new Gson().toJson(prep_purchase_details_for_json(s_purchases.get(s_purchases.size() - 1)));
                    s_callback_object.purchase_succeeded(json_list_str);
                });
            }
        }, "purchase_failed");


        // Add an observer.
        run_async_on_ui_thread(new Runnable() {
            @Override
            public void run() {
                m_google_native.observeConsumedPurchases().observeForever(product_id_list -> {
                    if(null == product_id_list)
                    {
                        return;
                    }

                    // Null only if init was never reached. init sets the list before registering
                    // this observer.
                    if(null == s_purchases)
                    {
                        s_callback_object.consume_purchase_failed("s_purchases list is null, can't consume nothing");
                        return;
                    }

                    // Figure out which one of the previous purchases this fired on.
                    Purchase consumed_purchase = null;
                    // Walks the cached purchases looking for one whose product ids equal the
                    // consumed ids.
                    for(int i = 0; i < s_purchases.size(); ++i)
                    {
                        consumed_purchase = s_purchases.get(i);

                        List<String> product_id_objects = consumed_purchase.getProducts();
                        // Both lists are sorted in place so that order does not matter. For
                        // example, a purchase listing [b, a] and a consume event for [a, b] both
                        // become [a, b] and match.
                        Collections.sort(product_id_objects);
                        Collections.sort(product_id_list);

                        if(Objects.equals(product_id_objects, product_id_list))
                        {
                            // The matched purchase is removed so a repeated event for the same ids
                            // fails unless another matching purchase remains. The break stops the
                            // loop before the index shift caused by the removal can matter.
                            s_purchases.remove(i);
                            break;
                        }

                        // The current purchase did not match the one that was consumed.
                        consumed_purchase = null;
                    }

                    // Still null when the cache is empty or no purchase matched the consumed ids.
                    if(null == consumed_purchase)
                    {
                        s_callback_object.consume_purchase_failed("Unable to consume purchase for product_ids: " + product_id_list.toString());
                        return;
                    }

                    // Send the consumed purchase upstream.
                    Gson gson = new Gson();
                    s_callback_object.consume_purchase_succeeded(gson.toJson(prep_purchase_details_for_json(consumed_purchase)));
                });
            }
        }, "consume_purchase_failed");

        /**
         * Waits for the product details of every requested product to become available and
         * reports them to the callback.
         */
        class product_listener implements ProductsReceivedListener
        {
            @Override
            public void on_products_received()
            {
                // Set first, so a later init call is skipped even while this method is still
                // waiting on details.
                s_has_queried_products = true;

                // Convert the list of products to JSON and give it to the callback.
                List<HashMap<String, Object>> json_list = new ArrayList<>();

                // If the product details are null, then the received listener fired too fast.
                Map<String, MutableLiveData<ProductDetails>> product_details;
                // Polls every 10 ms until the data source has a details map. There is no timeout.
                // An interrupt only restores the thread's interrupt flag, and the loop keeps
                // going.
                for(;;)
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch(InterruptedException interrupted_exception)
                    {
                        Thread.currentThread().interrupt();
                    }

                    product_details = m_google_native.getProductDetails();
                    if(product_details != null)
                    {
                        break;
                    }
                }

                // Products are reported in the map's iteration order. Each entry is added only
                // after both its LiveData holder and its posted value are non-null.
                for(Map.Entry<String, MutableLiveData<ProductDetails>> entry : product_details.entrySet())
                {
                    // Value will be null until something has been posted to it, so wait for that
                    // to occur.
                    for(;;)
                    {
                        try
                        {
                            Thread.sleep(10);
                        }
                        catch(InterruptedException interrupted_exception)
                        {
                            Thread.currentThread().interrupt();
                        }

                        // The holder itself can be null until the data source fills in the entry.
                        if(null != entry.getValue())
                        {
                            break;
                        }
                    }

                    ProductDetails details;
                    // Wait until the details themselves have been posted.
                    for(;;)
                    {
                        try
                        {
                            Thread.sleep(10);
                        }
                        catch(InterruptedException interrupted_exception)
                        {
                            Thread.currentThread().interrupt();
                        }

                        // LiveData.getValue can be read from any thread. It returns null until a
                        // value has been posted.
                        details = entry.getValue().getValue();
                        if(details != null)
                        {
                            break;
                        }
                    }

                    // Each product is appended to the shared list as well as converted for the
                    // JSON report.
                    s_all_available_products.add(details);
                    json_list.add(prep_product_details_for_json(details));
                }

                // Wrap an empty purchases list and the product_details list into one map for transmission.
                Map<String, Object> purchase_product_details_lists = new HashMap<>();
                // The purchases key always holds an empty array, because existing purchases are
                // reported separately through query_purchases_succeeded. The resulting JSON has
                // "purchases":[] next to the "product_details" list.
                purchase_product_details_lists.put(JSON_KEY_PURCHASES, new ArrayList[]{});
                purchase_product_details_lists.put(JSON_KEY_PRODUCT_DETAILS, json_list);

                String json_list_str = new Gson().toJson(purchase_product_details_lists);
                s_callback_object.query_inventory_succeeded(json_list_str);
            }
        }

        // After registration, the data source fires on_products_received, which blocks its calling
        // thread until every product's details are present.
        m_google_native.add_products_received_listener(new product_listener());

        /*
         * Receives the existing purchases and reports the completed ones to the callback.
         */
        class pending_purchases_received_listener implements PendingPurchasesReceivedListener
        {
            @Override
            public void on_pending_purchases_received(List<Purchase> pending_purchases)
            {
                // Handles the existing-purchases list by logging each raw entry, reporting the
                // purchased ones and caching the whole list.
                Gson gson = new Gson();
                List<HashMap<String, Object>> purchase_details_list = new ArrayList<>();

                if(pending_purchases != null && pending_purchases.size() > 0)
                {
                    for(int i = 0; i < pending_purchases.size(); ++i)
                    {
                        // Logs each purchase's raw JSON at verbose level before any filtering
                        // happens.
                        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCIAPPlugin: on_pending_purchases_received: Pending Purchase " + i + " Data: " + pending_purchases.get(i).getOriginalJson());
                    }
                }

                // With no purchases, the callback gets "[]" and s_purchases keeps its previous
                // contents.
                if(pending_purchases == null || pending_purchases.size() == 0)
                {
                    // Send an empty result so the caller doesn't have to handle a missing list.
                    String json_list_str = gson.toJson(purchase_details_list);
                    s_callback_object.query_purchases_succeeded(json_list_str);
                    return;
                }

                for(Purchase current_purchase : pending_purchases)
                {
                    // Only report purchases that are in the purchased state.
                    if (current_purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    {
                        purchase_details_list.add(prep_purchase_details_for_json(current_purchase));
                    }
                }

                // Saved so that consumed purchases can be matched against them later.
                s_purchases = pending_purchases;

                // Send them the list of purchased details.
                String json_list_str = gson.toJson(purchase_details_list);
                // Sends the filtered list. It is "[]" if none of the purchases were in the
                // purchased state.
                s_callback_object.query_purchases_succeeded(json_list_str);
            }
        }

        m_google_native.add_pending_purchases_received_listener(new pending_purchases_received_listener());

        class purchase_failure_listener implements PurchaseErrorListener
        {
            @Override
            public void on_purchase_error(String error_str)
            {
                // Forwards the data source's error text unchanged.
                s_callback_object.purchase_failed(error_str);
            }
        }

        m_google_native.add_purchase_error_listener(new purchase_failure_listener());
    }

    /**
     * Only launches the flow with the stored activity. Its outcome comes through the new-purchases
     * observer or the purchase error listener.
     */
    public void purchase_product(String product_id)
    {
        if(null == m_google_native)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIAPPlugin: purchase_product: " + ERROR_BILLING_NOT_RUNNING);
            return;
        }

        m_google_native.launchBillingFlow(m_activity, product_id);
    }

    /**
     * Posts the task to the activity's UI thread. Only exceptions thrown while the task itself
     * runs are caught; code the task registers to run later is outside this try. On such an
     * exception, a non-empty callback name is looked up by reflection as a public method with no
     * parameters on the callback object and then invoked. For example, "consume_purchase_failed"
     * resolves to consume_purchase_failed(). If there is no such no-argument method, getMethod
     * throws, and that exception is logged.
     */
    protected void run_async_on_ui_thread(final Runnable task_to_run, String callback)
    {
        m_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    task_to_run.run();
                }
                catch(Exception exception)
                {
                    // If we were running a command that has a callback, then make sure to let the
                    // callback know it failed so it can react accordingly.
                    if(null != callback)
                    {
                        if(!callback.isEmpty())
                        {
                            try
                            {
                                Method callback_method = s_callback_object.getClass().getMethod(callback);
                                callback_method.invoke(s_callback_object);
                            }
                            catch(Exception callback_exception)
                            {
                                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIAPPlugin: run_async_on_ui_thread: Exception invoking callback on UI thread: " + callback_exception.getMessage());
                            }
                        }
                    }

                    // The original exception is logged whether or not the callback was found and
                    // invoked.
                    NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIAPPlugin: run_async_on_ui_thread: Exception running command on UI thread: " + exception.getMessage());
                }
            }
        });
    }
};
