/*
 * Click handler for the diagnostic screen's fix button that logs the tap and starts the fix
 * process through startFixProcess.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class FixButtonClickListener implements View.OnClickListener {

    final Diagnostic diagnostic;

    FixButtonClickListener(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void onClick(View view) {
        Logger.log("Diagnostic", "FixButtonListener.onClick");
        diagnostic.startFixProcess();
    }

}
