package com.drarotra;

/**
 * Told once the product details have been received; called off the main thread, so it may wait on them.
 */
interface ProductsReceivedListener
{
    void on_products_received();
}
