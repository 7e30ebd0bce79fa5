/*
 * Starts a one-time purchase of a fixed keyword package when its view is tapped. The package's
 * billing data is read from the keyword table by its store product id and handed to the
 * dashboard's launchPurchase with the type inapp.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;

class UnblockMonthClickListener implements View.OnClickListener {
    final KeywordDashboard dashboard;

    UnblockMonthClickListener(KeywordDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {
        if (Logger.enabled) {
            Logger.debug("KeywordDashboard", "unblockFamiliarMonthButton.onClick");
        }
        // The id must match a row stored in the keyword table, since whatever getBillingData
        // returns goes straight to launchPurchase.
        KeywordBillingData billingData = DbHandler.getInstance(dashboard.appContext).getKeywordTable().getBillingData("keywordmarketingautoresponder.12month.unlimited.intro.v2");
        dashboard.launchPurchase(billingData, "inapp");
    }
}
