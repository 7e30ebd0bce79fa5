/*
 * Runs refreshBilling on the keyword billing screen; KeywordBillingListener hands it to
 * runOnUiThread after the store reports updated purchases.
 */
package com.zalneren.callsautoresponder.screen;

class BillingRefreshFirstRunnable implements Runnable {
    final KeywordBillingListener listener;

    BillingRefreshFirstRunnable(KeywordBillingListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity5.refreshBilling();
    }
}
