/*
 * Counts down clicks on the About screen's image, keeping the count in the shared About.maxRetries
 * field. Each click lowers it by one. At zero it dismisses any open snackbar and calls
 * about.runFirebaseUIAuthLogout(). With one to four clicks left it shows a snackbar with the
 * remaining count and posts a DismissTimeoutTask four seconds later.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

class AboutClickListener implements View.OnClickListener {

    final About about;

    AboutClickListener(About about) {
        this.about = about;
    }

    @Override
    public void onClick(View view) {

        if (Logger.enabled) Logger.log("About", "click on about image mDevHitCountdown=" + about.maxRetries);

        // Once the count reaches 0, later clicks change nothing.
        if (about.maxRetries > 0) {

            about.maxRetries--;

            if (about.maxRetries == 0) {
                if (about.snackbar != null)
                    about.snackbar.dismiss();

                about.runFirebaseUIAuthLogout();

            } else if (about.maxRetries > 0 && about.maxRetries < 5) {
                // Starting from 7, the first two clicks (7→6, 6→5) show nothing; from then on each
                // click shows 4, 3, 2, 1.
                about.lastActionTime = System.currentTimeMillis();
                about.handler3.postDelayed(new DismissTimeoutTask(this), 4000);

                // Dismissing the previous snackbar first keeps only one countdown message on
                // screen.
                if (about.snackbar != null)
                    about.snackbar.dismiss();

                // With maxRetries at 3, the "%s" in the resource text becomes "3".
                String wiki = about.appContext.getResources().getString(StringResources.show_promocode_countdown)
                        .replace("%s", String.valueOf(about.maxRetries));

                about.snackbar = Snackbar.make(about.findViewById(android.R.id.content), wiki, Snackbar.LENGTH_SHORT);

                about.snackbar.show();
            }
        } else {
            int countdown = about.maxRetries;
        }
    }
}
