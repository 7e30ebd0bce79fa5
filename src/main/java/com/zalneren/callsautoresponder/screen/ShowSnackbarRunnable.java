/*
 * When run, reads the message saved under show_snackbar_string in the activity's settings and
 * shows it in a short Snackbar. A missing key yields a null message.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.design.widget.Snackbar;

class ShowSnackbarRunnable implements Runnable {
    final BaseActivity activity;

    ShowSnackbarRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String message = activity.settings.getString("show_snackbar_string", null);
        activity.showSnackbar(message, Snackbar.LENGTH_SHORT);
    }
}
