/*
 * Starts a view intent for this package's store page: first with the market scheme and, when no
 * activity handles it, with the web store page. The context given to the constructor starts both.
 */
package com.zalneren.callsautoresponder.files;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalneren.logging.Logger;

/**
 * Opens this app's page in the store (rate us, get the full version). Callers pass the
 * application context, so the intent starts a new task. When no market app handles
 * market://, the page opens in the browser; if nothing handles that either, the
 * ActivityNotFoundException reaches the caller, which reports it.
 */
public class MarketOpener {
    private final Context context;

    public MarketOpener(Context context) {
        this.context = context;
    }

    public void openMarket() {
        String packageName = context.getPackageName();
        try {
            start("market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            if (Logger.enabled) Logger.log("MarketOpener", "No market app, open the store page in a browser");
            start("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private void start(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK is needed because the context is not an activity; starting from it without the
        // flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
