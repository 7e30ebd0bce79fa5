/*
 * Receives billing callbacks for a BaseActivity and turns them into UI actions. The caller records
 * the item being bought with setPendingPurchase. onPurchasesUpdated always refreshes the
 * activity's purchases and, if an item was pending, shows a success dialog. onPurchaseCanceled
 * shows a failure dialog and tracks an error event; both callbacks then clear the pending item.
 */
package com.zalneren.callsautoresponder.screen;

import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.billing.BillingCallback;
import com.zalneren.callsautoresponder.data.MenuData;
import com.zalneren.logging.Logger;

import java.util.List;

public class PurchaseBillingListener implements BillingCallback {

    final BaseActivity activity;
    MenuData pendingPurchase;

    protected PurchaseBillingListener(BaseActivity a) {
        this.activity = a;
    }

    /**
     * The argument must be a MenuData or null; any other type throws ClassCastException.
     */
    public void setPendingPurchase(Object p){
        this.pendingPurchase = (MenuData) p;
    }

    @Override
    public void onSetupFinished() {
        Logger.log("BaseActivity", "Setup finished.");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Logger.log("BaseActivity", "onPurchasesUpdated purchaseList=" + purchases);
        activity.updatePurchased(purchases);
        if(pendingPurchase != null){
            activity.showBillingResultDialog(pendingPurchase.getAppFeature(), true);
        }
        // Cleared even when nothing was pending, so a later update without a new
        // setPendingPurchase shows no dialog.
        pendingPurchase = null;
    }

    @Override
    public void onPurchaseCanceled() {
        Logger.log("BaseActivity", "onPurchaseCanceled");
        // A cancel with no pending purchase shows nothing and sends no tracking event.
        if(pendingPurchase != null){
            activity.showBillingResultDialog(pendingPurchase.getAppFeature(), false);
            String sku = (pendingPurchase == null ? "" : pendingPurchase.getSku());
            activity.sendTrackEvent("inapp_billing", sku, "error");
            pendingPurchase = null;
        }
    }

    @Override
    public void onPurchaseOwned(String sku) {
        Logger.log("BaseActivity", "onPurchaseOwened ");
        // A null sku is ignored; otherwise the item is delivered before the already-owned dialog
        // is shown.
        if(sku !=null){
            activity.deliver(sku);
            activity.showOnlyOwnedDialog();
        }
    }
}
