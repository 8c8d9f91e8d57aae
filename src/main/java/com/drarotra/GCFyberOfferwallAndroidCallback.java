/*
 * Receives the new transaction ID after each client-side offerwall reward.
 */
package com.drarotra;

public interface GCFyberOfferwallAndroidCallback
{
	void set_last_transaction_id( String last_transaction_id );
}
