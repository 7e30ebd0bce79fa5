package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient: there is no store here, so it answers unpaid.
 * It owns no purchases and every purchase flow ends cancelled. Only a test's own call to
 * setPurchaseForTest puts a purchase in it; that purchase is then owned and its flow succeeds.
 * sellForTest is a purchase not yet owned: a flow for its sku succeeds, and it is owned from then.
 */
public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final List<Purchase> testSales = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: makes the stand-in own this purchase. */
    public static synchronized void setPurchaseForTest(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** For tests only: the store sells this purchase in a flow for its sku. */
    public static synchronized void sellForTest(Purchase purchase) {
        testSales.add(purchase);
    }

    /** For tests only: forgets the purchases set by setPurchaseForTest and sellForTest. */
    public static synchronized void clearPurchasesForTest() {
        testPurchases.clear();
        testSales.clear();
    }

    /** Purchases owned, whatever the type: none unless a test set one. */
    public List<Purchase> queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new ArrayList<>(testPurchases);
        }
    }

    /** Ends at once: cancelled, unless a test set or sells a purchase for this sku. */
    public void launchBillingFlow(Activity activity, String sku, String skuType) {
        Purchase sold = null;
        for (Purchase purchase : queryPurchases(skuType)) {
            if (purchase.getSku() != null && purchase.getSku().equals(sku)) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                // A flow for an owned sku answers OK with that purchase again here, where Play
                // Billing answers ITEM_ALREADY_OWNED.
                listener.onPurchasesUpdated(OK, bought);
                return;
            }
        }
        synchronized (BillingClient.class) {
            for (Purchase purchase : testSales) {
                if (purchase.getSku() != null && purchase.getSku().equals(sku)) {
                    testSales.remove(purchase);
                    testPurchases.add(purchase);
                    sold = purchase;
                    break;
                }
            }
        }
        if (sold != null) {
            List<Purchase> bought = new ArrayList<>();
            bought.add(sold);
            listener.onPurchasesUpdated(OK, bought);
            return;
        }
        // The listener hears before launchBillingFlow returns; Play Billing first shows its
        // purchase screen and reports later.
        listener.onPurchasesUpdated(USER_CANCELED, null);
    }

    public void endConnection() {
    }
}
