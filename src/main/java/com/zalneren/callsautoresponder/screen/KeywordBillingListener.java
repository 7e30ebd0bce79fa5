/*
 * Extends the shared purchase listener for the keyword billing screen and remembers which keyword
 * package a purchase was started for. setPendingPurchase keeps a KeywordBillingData itself and
 * passes MenuData on to the superclass. On a purchase update, if the app supports affiliates, it
 * reports and announces the pending package. It then marks each stored package as bought or not
 * from the store list, passes that list to the sent-list table and refreshes billing on the UI
 * thread. Cancelling shows a failure dialog, and an owned purchase also refreshes.
 */
package com.zalneren.callsautoresponder.screen;

import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.callsautoresponder.data.MenuData;
import com.zalneren.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class KeywordBillingListener extends PurchaseBillingListener {
    final KeywordBillingActivity activity5;
    /**
     * The keyword package whose purchase is under way; null when there is none, or when a drawer
     * feature is pending instead.
     */
    KeywordBillingData billingData;

    protected KeywordBillingListener(KeywordBillingActivity activity) {
        super(activity);
        this.activity5 = activity;
    }

    /**
     * A keyword package (KeywordBillingData), or a feature of the drawer (MenuData), which is
     * pending as on the other screens.
     */
    @Override
    public void setPendingPurchase(Object purchase) {
        if (purchase instanceof MenuData) {
            this.billingData = null;
            super.setPendingPurchase(purchase);
            return;
        }
        // Callers must pass MenuData or a non-null KeywordBillingData: any other type fails this
        // cast, and null fails at toString below.
        this.billingData = (KeywordBillingData) purchase;
        Logger.debug("KeywordBillingActivity", "setBillingData " + this.billingData.toString());
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Logger.debug("KeywordBillingActivity", "onPurchasesUpdated _billingData=" + this.billingData + " " + purchases);
        super.onPurchasesUpdated(purchases);
        // Without affiliate support, the pending package is neither reported nor announced here
        // and stays set.
        if (this.billingData != null && AppConfig.supportsAffiliate(this.activity5.appContext)) {
            Purchase foundPurchase = this.activity5.findPurchase(purchases, this.billingData.getGoogleSku());
            if (foundPurchase != null) {
                this.activity5.sendPurchaseReport(foundPurchase, "subs");
            }
            this.activity5.showBillingResultDialog(this.billingData.getGoogleSku(), true);
            // Cleared after the result dialog, so a later update doesn't report or announce the
            // same package again.
            this.billingData = null;
        }
        // Each keyword package is owned or not as the store says, and the keyword count follows.
        ArrayList<KeywordBillingData> packages = this.activity5.database.getKeywordTable().getAllBillings();
        // A null list from the table skips the loop, and refreshExisting gets null.
        for (int i = 0; packages != null && i < packages.size(); i++) {
            // A package is marked purchased when findPurchase finds its SKU among the store
            // purchases; with two stored packages and only one SKU bought, one becomes true and
            // the other false.
            packages.get(i).setPurchased(this.activity5.findPurchase(purchases, packages.get(i).getGoogleSku()) != null);
        }
        this.activity5.database.getSentListTable().refreshExisting(packages);
        // runOnUiThread runs the refresh at once when already on the UI thread and posts it
        // otherwise.
        this.activity5.runOnUiThread(new BillingRefreshFirstRunnable(this));
    }

    @Override
    public void onPurchaseCanceled() {
        Logger.debug("KeywordBillingActivity", "onPurchaseCanceled");
        super.onPurchaseCanceled(); // a feature's message, as on the other screens
        // With no keyword package pending, the dialog gets an empty SKU and shows nothing.
        String purchaseId = this.billingData == null ? "" : this.billingData.getGoogleSku();
        this.activity5.showBillingResultDialog(purchaseId, false);
        // Cleared after the superclass handler has run, so the next purchase starts with no
        // feature pending.
        pendingPurchase = null;
    }

    @Override
    public void onPurchaseOwned(String type) {
        Logger.debug("KeywordBillingActivity", "onPurchaseOwened");
        super.onPurchaseOwned(type);
        this.activity5.runOnUiThread(new BillingRefreshSecondRunnable(this));
    }
}
