package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's Purchase: Google Play billing is not rebuilt here. Holds only
 * the values the app reads; only a test creates one (see BillingClient.setPurchaseForTest).
 */
public class Purchase {

    private final String sku;
    private final String orderId;
    private final String packageName;
    private final String purchaseToken;
    private final String signature;
    private final long purchaseTime;

    /**
     * Takes each value as given, where Play Billing's Purchase is built from purchase JSON and a
     * signature.
     */
    public Purchase(String sku, String orderId, String packageName, String purchaseToken, String signature, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase sku=" + sku + " orderId=" + orderId;
    }
}
