package com.drarotra;

/**
 * Told when a purchase fails or does not verify, with the reason.
 */
interface PurchaseErrorListener
{
    void on_purchase_error(String error_str);
}
