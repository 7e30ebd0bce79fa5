/*
 * Cancel handler for the About dialog that changes no state; it only writes a debug log line when
 * the logger's debug flag is set.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

import com.zalneren.logging.Logger;

class AboutCancelListener implements DialogInterface.OnCancelListener {

    final About about;

    AboutCancelListener(About about) {
        this.about = about;
    }

    public void onCancel(DialogInterface dialogInterface) {
        if (Logger.debugEnabled) {
            Logger.debug("About", "cancel dialog");
        }
    }

}
