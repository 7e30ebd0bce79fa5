/*
 * Counts taps on the About screen's version number toward opening the debug dialog. A tap calls
 * showDebugAlreadyMessage instead when server logging is already on or when the countdown is below
 * zero. Otherwise each tap lowers maxRetries, which lives on the About screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.resources.StringResources;
import com.zalneren.logging.Logger;

class VersionClickListener implements View.OnClickListener {
    final About about;

    VersionClickListener(About about) {
        this.about = about;
    }

    @Override
    public void onClick(View view) {
        if (AppConfig.sendServerLogEnabled(about.appContext)) {
            about.showDebugAlreadyMessage();
        } else {
            if (Logger.enabled) {
                Logger.debug("About", "click on version number mDevHitCountdown=" + about.maxRetries);
            }
            // counts taps on the version number down to unlocking the debug options
            if (about.maxRetries > 0) {
                // With maxRetries at 3, a tap makes it 2 and shows a snackbar reading 2. The tap
                // that takes it from 1 to 0 closes any snackbar and opens the debug dialog. Taps
                // that leave it at 5 or more show nothing.
                about.maxRetries--;
                if (about.maxRetries == 0) {
                    if (about.snackbar != null) {
                        about.snackbar.dismiss();
                    }
                    about.showDebugDialog();
                } else if (about.maxRetries > 0 && about.maxRetries < 5) {
                    about.lastActionTime = System.currentTimeMillis();
                    // Each counted tap records lastActionTime and posts an AboutBreakTurnRunnable
                    // on handler3, to run four seconds later.
                    about.handler3.postDelayed(new AboutBreakTurnRunnable(this), 4000L);
                    if (about.snackbar != null) {
                        about.snackbar.dismiss();
                    }
                    String hitText = about.appContext.getResources().getString(StringResources.show_debug_countdown)
                            .replace("%s", String.valueOf(about.maxRetries));
                    // -1 is Snackbar.LENGTH_SHORT; the previous snackbar was dismissed above, so
                    // only one is on screen.
                    about.snackbar = Snackbar.make(about.findViewById(android.R.id.content), hitText, -1);
                    about.snackbar.show();
                }
            } else if (about.maxRetries < 0) {
                // Negative counts land here, while a count of exactly 0 matches neither branch, so
                // taps after the dialog has opened do nothing.
                about.showDebugAlreadyMessage();
            }
        }
    }
}
