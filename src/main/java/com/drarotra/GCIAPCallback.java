package com.drarotra;

/**
 * Implemented by the game: receives the results of GCIAPPlugin as JSON strings. The no-argument
 * purchase_failed and consume_purchase_failed are invoked by name when an observer cannot be added.
 */
public interface GCIAPCallback
{
    void purchase_succeeded(String json);

    void purchase_failed(String json);

    void purchase_failed();

    void consume_purchase_succeeded(String json);

    void consume_purchase_failed(String json);

    void consume_purchase_failed();

    void query_inventory_succeeded(String json);

    void query_purchases_succeeded(String json);
}
