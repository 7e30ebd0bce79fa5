/*
 * Shows a short Snackbar (duration -1 is Snackbar.LENGTH_SHORT) with the given string resource
 * over the About screen's root content view each time it runs.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.design.widget.Snackbar;

class AboutSnackbarRunnable implements Runnable {
    final About about;
    final int resId;

    AboutSnackbarRunnable(About about, int resId) {
        this.about = about;
        this.resId = resId;
    }

    @Override
    public void run() {
        Snackbar.make(this.about.findViewById(android.R.id.content), this.resId, -1).show();
    }
}
