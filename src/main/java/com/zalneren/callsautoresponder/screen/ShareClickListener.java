/*
 * Opens the system share flow with a plain-text message. The message is built from two string
 * resources, each with the app URL put in for %s.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.resources.StringResources;
import com.zalneren.logging.Logger;

class ShareClickListener implements View.OnClickListener {
    final KeywordDashboard dashboard;

    ShareClickListener(KeywordDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("KeywordDashboard", "shareBtn.onClick");
        String shareText = dashboard.getText(StringResources.share_string).toString();
        String shareText2 = dashboard.getText(StringResources.share_string2).toString();
        String appUrl = CallsAutoresponderApplication.getAppUrl(dashboard.appContext);
        // Every %s in both strings becomes the URL, and the two parts are joined with no
        // separator, so any spacing between them must be in the resources.
        String fullText = new StringBuilder().append(shareText.replace("%s", appUrl)).append(shareText2.replace("%s", appUrl)).toString();
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", fullText);
        sendIntent.setType("text/plain");
        // The ACTION_SEND intent is started directly, not wrapped in a chooser, so the system
        // resolves it as it would any plain-text send.
        dashboard.startActivity(sendIntent);
    }
}
