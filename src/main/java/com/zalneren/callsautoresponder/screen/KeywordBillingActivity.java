/*
 * Base for keyword purchase screens. initialize starts billing and returns false, and
 * createBillingListener supplies the keyword listener. launchPurchase records the pending item on
 * billingListener before starting the store flow for its SKU, so the listener can match the result
 * to the item. Subclasses reload their data in refreshBilling.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;

import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.logging.Logger;

public abstract class KeywordBillingActivity extends BaseActivity {

	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		Logger.log("KeywordBillingActivity", "initialization");
		initBilling();
		return false;
	}

	@Override
	protected PurchaseBillingListener createBillingListener() {
		return new KeywordBillingListener(this);
	}

	/**
	 * A null billingData is logged and ignored, and no purchase starts.
	 */
	public void launchPurchase(KeywordBillingData billingData, String billingPayload) {
		if (billingData == null) {
			if (Logger.enabled) Logger.log("KeywordBillingActivity", "runInAppBilling billingData is NULL");
			return;
		}
		if (Logger.enabled) Logger.log("KeywordBillingActivity", "Launching purchase: " + billingData.toString());
		billingListener.setPendingPurchase(billingData);
		billingManager.startPurchase(billingData.getGoogleSku(), billingPayload);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	protected abstract void refreshBilling();
	
}
