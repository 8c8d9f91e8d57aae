/*
 * Declares the callback that receives the purchase list delivered by the billing data source.
 */
package com.drarotra;

import com.android.billingclient.api.Purchase;

import java.util.List;

interface PendingPurchasesReceivedListener
{
    void on_pending_purchases_received(List<Purchase> pending_purchases);
}
