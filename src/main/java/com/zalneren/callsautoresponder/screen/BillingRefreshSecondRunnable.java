/*
 * Calls refreshBilling on the keyword billing screen; KeywordBillingListener hands it to
 * runOnUiThread once a purchase is reported as already owned.
 */
package com.zalneren.callsautoresponder.screen;

class BillingRefreshSecondRunnable implements Runnable {
    final KeywordBillingListener listener;

    BillingRefreshSecondRunnable(KeywordBillingListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity5.refreshBilling();
    }
}
