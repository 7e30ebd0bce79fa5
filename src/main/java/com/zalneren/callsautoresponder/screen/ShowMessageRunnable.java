/*
 * Carries a message captured at construction and, when run, shows it through the activity's
 * showSnackbar for Snackbar.LENGTH_LONG.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.design.widget.Snackbar;

class ShowMessageRunnable implements Runnable {
    final BaseActivity activity;
    final String message;

    ShowMessageRunnable(BaseActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.showSnackbar(message, Snackbar.LENGTH_LONG);
    }
}
