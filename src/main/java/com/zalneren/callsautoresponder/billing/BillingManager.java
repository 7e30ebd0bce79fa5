/*
 * Wraps one BillingClient for one activity and reports to its BillingCallback. The constructor
 * reports setup at once and reads the owned list. startPurchase either reports an already owned
 * sku or opens the purchase flow, whose result returns through onPurchasesUpdated and triggers a
 * full re-read of owned items. destroy ends the client's connection.
 */
package com.zalneren.callsautoresponder.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zalneren.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the billing client for one screen and reports to its BillingCallback. Owned purchases are
 * read at start and after a purchase; a purchase flow ends in onPurchasesUpdated (with all owned)
 * or onPurchaseCanceled.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private final Activity activity;
    private final BillingCallback callback;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The client gets this object as listener, so flow results come back to
        // onPurchasesUpdated; setup is reported synchronously, then the owned list is read once.
        billingClient = new BillingClient(activity, this);
        callback.onSetupFinished();
        queryPurchases();
    }

    public void queryPurchases() {
        // Owned one-time items and subscriptions are merged into one list, so the screen sees both
        // kinds in a single onPurchasesUpdated call.
        List<Purchase> owned = new ArrayList<>(billingClient.queryPurchases("inapp"));
        owned.addAll(billingClient.queryPurchases("subs"));
        callback.onPurchasesUpdated(owned);
    }

    /**
     * itemType is "inapp" for one-time items, "subs" for subscriptions.
     */
    public void startPurchase(String sku, String itemType) {
        if (Logger.enabled) Logger.log("BillingManager", "startPurchase sku=" + sku + " type=" + itemType);
        // Only owned items of the same type are checked; a matching sku goes to onPurchaseOwned
        // without opening the flow. A null sku matches nothing and goes on to the launch.
        for (Purchase purchase : billingClient.queryPurchases(itemType)) {
            if (sku != null && sku.equals(purchase.getSku())) {
                callback.onPurchaseOwned(sku);
                return;
            }
        }
        billingClient.launchBillingFlow(activity, sku, itemType);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (Logger.enabled) Logger.log("BillingManager", "onPurchasesUpdated responseCode=" + responseCode);
        // Any other response code, or OK with a null list, is reported as cancelled.
        if (responseCode == BillingClient.OK && purchases != null) {
            queryPurchases(); // all owned, the one bought now among them
        } else {
            callback.onPurchaseCanceled();
        }
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
