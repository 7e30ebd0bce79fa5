/*
 * Implemented by BaseActivity's PurchaseBillingListener, so BillingManager can report setup, the
 * owned purchases, cancelled flows and skus already owned.
 */
package com.zalneren.callsautoresponder.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What BillingManager tells its screen: the client is set up, the owned purchases changed, a
 * purchase flow was cancelled, or the item asked for is already owned.
 */
public interface BillingCallback {
    void onSetupFinished();

    void onPurchasesUpdated(List<Purchase> purchases);

    void onPurchaseCanceled();

    void onPurchaseOwned(String sku);
}
