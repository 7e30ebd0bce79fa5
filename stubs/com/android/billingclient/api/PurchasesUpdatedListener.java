package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's purchase listener: receives the end of a purchase flow with a
 * BillingClient response code.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
