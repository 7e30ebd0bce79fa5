/*
 * Opens the BuyKeywords screen when its view on the keyword dashboard is tapped, logging the tap
 * first when debug logging is on.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

import com.zalneren.logging.Logger;

class BuyKeywordsClickListener implements View.OnClickListener {
    final KeywordDashboard dashboard;

    BuyKeywordsClickListener(KeywordDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {
        if (Logger.enabled) {
            Logger.debug("KeywordDashboard", "buyAdditionalKeywordsButton.onClick");
        }
        // The intent targets the class through the application context, but the dashboard activity
        // starts it, so it opens in the dashboard's own task.
        dashboard.startActivity(new Intent(dashboard.appContext, BuyKeywords.class));
    }
}
